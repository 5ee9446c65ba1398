/*
 * Tests the host-selection step against a local test SSH server. The first test authorizes a fresh
 * RSA key and writes it to a file. It then drives the wizard on the EDT and waits until the
 * project step appears. It checks that the context holds a key-pair config registered with
 * SshConfigManager, plus deploy inputs. The second test checks that connection checks report
 * success, refused credentials, a closed port and a timeout differently.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.Disposer
import com.intellij.remote.*
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.util.SshConnectionCheckUtil
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.*
import java.security.KeyPairGenerator
import javax.swing.*
import javax.swing.SwingUtilities.invokeAndWait

class ChooseHostTest {
  private val server = TestSshServer()

  @AfterEach
  fun close() = server.close()

  @Test
  fun `Choose host connects a new connection with a private key and shows the next step`(@TempDir dir: Path) {
    val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    server.authorizedKeys += keyPair.public
    val keyFile = dir.resolve("id_rsa")
    Files.newOutputStream(keyFile).use { OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(keyPair, "test", null, it) }
    val context = SshMultistagePanelContext()
    lateinit var view: SshDeployView
    invokeAndWait {
      view = SshDeployView(Disposer.newDisposable(), context)
      val buttons = view.component.allComponents().filterIsInstance<AbstractButton>()
      buttons.single { it.text == GatewayBundle.message("ssh.specify.private.key") }.doClick()
      val fields = view.component.allComponents().filterIsInstance<JTextField>()
      // Relies on the panel's text fields coming in the order user, host, port, key path.
      listOf(server.user, "127.0.0.1", "${server.port}", "$keyFile").forEachIndexed { i, text -> fields[i].text = text }
      buttons.single { it.text == GatewayBundle.message("ssh.check.and.continue") }.doClick()
    }
    // The project step's label appearing shows that the connection check succeeded and the wizard
    // moved on.
    waitOnEdt { view.component.allComponents().any { (it as? JLabel)?.text == GatewayBundle.message("ssh.project.directory") } }
    val config = context.config!!
    assertEquals(AuthType.KEY_PAIR, config.authType)
    assertSame(config, SshConfigManager.getInstance(null).findConfigById(config.id))
    assertNotNull(context.deployData)
  }

  @Test
  fun `checkSshConnection tells success, refused authentication, failed connection and timeout apart`() {
    fun check(port: Int, password: String) = SshConnectionCheckUtil.checkSshConnection(
      RemoteCredentialsHolder("127.0.0.1", port, server.user, AuthType.PASSWORD, password = password), allowDialogs = false)
    assertTrue(check(server.port, server.password).isSucceeded)
    assertEquals(GatewayBundle.message("ssh.credentials.error"), check(server.port, "wrong").errorMessage)
    // Binds an ephemeral port and closes it at once, giving a port with no listener.
    val closedPort = ServerSocket(0).use { it.localPort }
    assertTrue(check(closedPort, "x").errorMessage!!.contains("Connection refused"))
    // Shortens the check timeout so a silent socket fails quickly; the property is cleared
    // afterwards so other tests don't inherit it.
    System.setProperty("gateway.ssh.connection.check.timeout", "1")
    try {
      // The socket is bound and listening but nothing answers, so the SSH handshake never
      // completes and the check times out.
      ServerSocket(0).use { silent -> check(silent.localPort, "x").errorMessage.let { assertTrue(it!!.contains("timed out"), it) } }
    }
    finally {
      System.clearProperty("gateway.ssh.connection.check.timeout")
    }
  }
}
