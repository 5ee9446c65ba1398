/*
 * Builds a list of recent connections from a LocalRecentConnectionsManager: each config is a link,
 * followed by an indented link for each of its projects. Clicking a link replaces the content with
 * a view built by the adapter. The list is rebuilt on each manager change, posted to the EDT, and
 * whenever the sort box toggles. With no recents it shows the intro text and icon from uiData
 * instead.
 */
package com.jetbrains.gateway.ssh.panels

import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.remote.LocalRecentConnectionUiData
import com.jetbrains.gateway.ssh.LocalRecentConnectionsManager
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Font
import javax.swing.*

// Newest first; a click opens the wizard for the connection
class RemoteRecentConnectionsPanel<T : Any, C>(
  private val lifetime: Lifetime,
  private val setScrollableContentCallback: (Component) -> Unit,
  private val setContentCallback: (Component) -> Unit,
  private val recentsAdapter: Adapter<T, C>,
  private val uiData: LocalRecentConnectionUiData,
  isSortOptionVisible: Boolean
) {
  interface Adapter<T : Any, C> {
    val recentConnectionsManager: LocalRecentConnectionsManager<T>
    fun createContext(config: T, projectPath: String?): C
    fun createView(lifetime: Lifetime, context: C): Component
  }

  private val sortByName = JCheckBox(GatewayBundle.message("ssh.recents.sort.by.name")).apply {
    isVisible = isSortOptionVisible
    addActionListener { refresh() }
  }

  init {
    recentsAdapter.recentConnectionsManager.addChangeListener(lifetime) { SwingUtilities.invokeLater(::refresh) }
    refresh()
  }

  private fun refresh() {
    val manager = recentsAdapter.recentConnectionsManager
    // Stored order is oldest first, so reversing gives newest first; sortedBy is stable, so
    // configs with equal names stay newest first.
    val recents = manager.recents.asReversed().let { if (sortByName.isSelected) it.sortedBy { recent -> manager.generateConfigName(recent.config) } else it }
    val content = Box.createVerticalBox()
    if (recents.isEmpty()) {
      content.add(JLabel(uiData.mainTitle, uiData.icon, SwingConstants.LEFT).apply { font = font.deriveFont(Font.BOLD) })
      uiData.descriptionStrings.forEach { content.add(JLabel(it)) }
    }
    else content.add(sortByName)
    for (recent in recents) {
      // A config link opens the view with no project; a project link passes its path.
      content.add(link(manager.generateConfigName(recent.config)) { open(recent.config, null) })
      recent.projects.forEach { project -> content.add(link("    $project") { open(recent.config, project) }) }
    }
    setScrollableContentCallback(content)
  }

  private fun open(config: T, projectPath: String?) =
    setContentCallback(recentsAdapter.createView(lifetime, recentsAdapter.createContext(config, projectPath)))

  // Buttons with no border or fill, so they look like text links.
  private fun link(text: String, action: () -> Unit) = JButton(text).apply {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener { action() }
  }
}
