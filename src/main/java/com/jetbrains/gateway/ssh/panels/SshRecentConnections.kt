/*
 * Provides the SSH entry in the recent-connections list: its id, icons, title and view.
 * createRecentsView builds a RemoteRecentConnectionsPanel, which puts its list into the one shared
 * scroll pane through setViewportView and can replace the whole content through
 * setContentCallback. shouldRemember reports whether any SSH recents are stored.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.remote.LocalRecentConnectionUiData
import com.jetbrains.gateway.ssh.SshLocalRecentConnectionsManager
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.rd.util.lifetime.Lifetime
import icons.GatewayCoreIcons
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent

class SshRecentConnections internal constructor(private val setContentCallback: (Component) -> Unit) : GatewayRecentConnections {

  override val id: String = ID

  /**
   * Created once per instance and returned by every createRecentsView call, with vertical
   * scrolling only and no border.
   */
  private val scrollPane = JBScrollPane().apply {
    verticalScrollBarPolicy = JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
    horizontalScrollBarPolicy = JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    border = BorderFactory.createEmptyBorder()
  }

  /**
   * Replaced on each createRecentsView call; nothing else in this class reads it.
   */
  private var recentPanel: RemoteRecentConnectionsPanel<SshConfig, SshMultistagePanelContext>? = null

  override val recentsIcon: Icon = GatewayCoreIcons.Icons.Ssh_16

  override fun getRecentsTitle(): String = GatewayBundle.message("ssh.connector.recents.name")

  /**
   * Left empty, so calls from outside refresh nothing here.
   */
  override fun updateRecentView() {
  }

  override fun createRecentsView(lifetime: Lifetime): JComponent {
    recentPanel = RemoteRecentConnectionsPanel(
      lifetime = lifetime,
      setScrollableContentCallback = scrollPane::setViewportView,
      setContentCallback = setContentCallback,
      recentsAdapter = SshRecentConnectionsAdapter,
      uiData = uiData,
      isSortOptionVisible = true
    )
    return scrollPane
  }

  override fun shouldRemember(): Boolean {
    // True only when the manager holds at least one recent SSH connection.
    return SshLocalRecentConnectionsManager.getInstance().recents.isNotEmpty()
  }

  companion object {
    const val ID = "Gateway.SSH.Recent.Connections"

    /**
     * Built once and shared by all instances, so its bundle messages are resolved when the
     * companion is first loaded.
     */
    private val uiData = LocalRecentConnectionUiData(
      icon = GatewayCoreIcons.Icons.Ssh_64,
      mainTitle = GatewayBundle.message("ssh.recent.projects.title"),
      descriptionStrings = listOf(
        GatewayBundle.message("label.work.on.your.code.on"),
        GatewayBundle.message("label.another.host.using.ssh")
      )
    )
  }

}
