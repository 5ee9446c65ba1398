/*
 * Adapts the SSH recents manager to the recents panel. A click builds a wizard context with the
 * config and optional project, plus a deploy view disposed with a nested lifetime.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.*
import com.jetbrains.rd.util.lifetime.Lifetime

object SshRecentConnectionsAdapter : RemoteRecentConnectionsPanel.Adapter<SshConfig, SshMultistagePanelContext> {
  override val recentConnectionsManager get() = SshLocalRecentConnectionsManager.getInstance()

  override fun createContext(config: SshConfig, projectPath: String?) = SshMultistagePanelContext(config, projectPath = projectPath)

  override fun createView(lifetime: Lifetime, context: SshMultistagePanelContext) =
    SshDeployView(lifetime.createNestedDisposable(), context).component
}
