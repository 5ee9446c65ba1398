/*
 * Registers SSH as a Gateway connector with fixed metadata (icon, localized texts, id and help
 * topic) and factories for its UI. Each createView call builds a new SshDeployView tied to a
 * disposable nested in the given lifetime, so the view is disposed when that lifetime ends. Recent
 * connections come from SshRecentConnections, which receives the caller's callback for setting
 * displayed content.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorDocumentation
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.ssh.panels.SshRecentConnections
import com.jetbrains.rd.util.lifetime.Lifetime
import icons.GatewayCoreIcons
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent

internal class SshConnector : GatewayConnector {
  /**
   * These are getters, so each read rebuilds its value and looks up the localized message again.
   */
  override val icon: Icon get() = GatewayCoreIcons.Icons.Ssh_64
  override val title get() = GatewayBundle.message("ssh.connector.title")
  override val description get() = GatewayBundle.message("ssh.connector.description")
  override val actionText get() = GatewayBundle.message("ssh.connector.action.name")
  override val connectorId get() = "ssh.connector"
  override val documentationAction
    get() = GatewayConnectorDocumentation(true) {
      HelpManager.getInstance().invokeHelp("remote.development.launch.gateway")
    }
  override val titleAdornment: JComponent? get() = null

  override fun createView(lifetime: Lifetime): GatewayConnectorView =
    SshDeployView(lifetime.createNestedDisposable())

  override fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections =
    SshRecentConnections(setContentCallback)
}
