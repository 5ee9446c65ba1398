/*
 * Tests the project-location step against a test SSH server whose home is a temporary directory. A
 * blank path and a missing directory are refused and leave projectPath unset. The home directory
 * is accepted, and finishing the wizard records it as the config's only project.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.Disposer
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor
import com.jetbrains.gateway.ssh.panels.LocateRemoteSshProjectPanel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JTextField
import javax.swing.SwingUtilities.invokeAndWait

class LocateProjectTest {
  @Test
  fun `the step goes on only with a directory that exists on the host, and the wizard records it`(@TempDir home: Path) =
    TestSshServer("$home").use { server ->
      val config = server.registerConfig()
      // allowDialogs is false so no password prompt can appear during the test.
      val context = SshMultistagePanelContext(config, HostDeployInputs.WithHostInfo(SshCommandExecutor(config.copyToCredentials(), false)))
      val panel = LocateRemoteSshProjectPanel(Disposer.newDisposable())
      lateinit var field: JTextField
      invokeAndWait {
        panel.init(context) { _, _ -> }
        panel.onEnter(context, true)
        field = panel.getComponent(context).allComponents().filterIsInstance<JTextField>().single()
      }
      // Sets the field on the EDT, then runs the suspend check inside a blocking coroutine.
      fun leave(path: String) = runBlocking {
        invokeAndWait { field.text = path }
        panel.onGoingToLeave(context, true)
      }
      assertFalse(leave(" "))
      assertFalse(leave("$home/missing"))
      assertNull(context.projectPath)
      assertTrue(leave("$home"))
      SshDeployView(Disposer.newDisposable(), context).onMultistagePanelDone(context)
      assertEquals(listOf("$home"), SshLocalRecentConnectionsManager.getInstance().recents.single { it.config === config }.projects)
    }
}
