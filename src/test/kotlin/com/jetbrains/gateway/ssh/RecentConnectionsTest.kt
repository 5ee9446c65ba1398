/*
 * Tests how recent SSH connections are saved and shown. A recorded connection is saved and loaded
 * into a fresh manager, and it appears both in the recent projects helper and as links in the
 * recents view. Once its config is removed, it disappears from both.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.ComponentStore
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.panels.SshRecentConnections
import com.jetbrains.gateway.ssh.util.*
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import javax.swing.*
import javax.swing.SwingUtilities.invokeAndWait

class RecentConnectionsTest {
  @Test
  fun `a recorded connection survives a reload and is listed by the helper and the recents view`() {
    val config = registerConfig("recent-host")
    SshLocalRecentConnectionsManager.getInstance().addRecent(config, "/home/me/project")
    ComponentStore.save(SshLocalRecentConnectionsManager.getInstance())
    // A new manager loaded from the saved state, so the assertion covers the round trip rather
    // than the live instance.
    val reloaded = SshLocalRecentConnectionsManager().also(ComponentStore::load)
    assertEquals(listOf("/home/me/project"), reloaded.recents.single { it.config === config }.projects)
    assertTrue(DeployInfo("ssh", config.id, "/home/me/project") in SshRecentProjectsHelper.getInstance().getRecentProjects())
    val recents = SshRecentConnections {}
    assertTrue(recents.shouldRemember())
    invokeAndWait {
      val view = recents.createRecentsView(Lifetime()) as JScrollPane
      // Trimmed because project links are indented with spaces.
      val texts = view.viewport.view.let { it as java.awt.Container }.allComponents().filterIsInstance<AbstractButton>().map { it.text.trim() }
      assertTrue(texts.containsAll(listOf(config.name, "/home/me/project")), texts.toString())
    }
  }

  @Test
  fun `a deleted config drops out of the recents and the recent projects`() {
    val config = registerConfig("deleted-host")
    SshLocalRecentConnectionsManager.getInstance().addRecent(config, "/p")
    SshConfigManager.getInstance(null).remove(config)
    // recents drops entries whose config id is no longer in storage.
    assertTrue(SshLocalRecentConnectionsManager.getInstance().recents.none { it.config === config })
    assertNull(SshRecentProjectsHelper.getInstance().findConfigById(DeployInfo("ssh", config.id, "/p")))
  }
}
