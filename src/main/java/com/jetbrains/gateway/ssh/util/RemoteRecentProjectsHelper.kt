/*
 * Lists every recent project of a connection manager as a DeployInfo tagged with the subclass's
 * prefix and config id. Helpers are registered through the recentProjectsHelper extension point.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.gateway.ssh.LocalRecentConnectionsManager

data class DeployInfo(val deployPrefix: String, val configId: String, val projectPath: String)

abstract class RemoteRecentProjectsHelper<T : Any> {
  /**
   * Written into each DeployInfo the helper produces.
   */
  abstract val customDeployPrefix: String

  abstract fun getRecentConnectionsManager(): LocalRecentConnectionsManager<T>

  abstract fun getConfigId(config: T): String

  abstract fun findConfigById(deployInfo: DeployInfo): T?

  fun getRecentProjects(): List<DeployInfo> = getRecentConnectionsManager().recents.flatMap { recent ->
    recent.projects.map { DeployInfo(customDeployPrefix, getConfigId(recent.config), it) }
  }
}

object RemoteRecentProjectsHelperExtension {
  val EP = ExtensionPointName<RemoteRecentProjectsHelper<*>>("com.jetbrains.gateway.recentProjectsHelper")
}
