/*
 * Runs a MINA SSHD server in-process for the Gateway SSH tests and adapts it to credentials or a
 * saved SSH configuration. The server is configured and started inside its property initializer,
 * so a new TestSshServer already listens on a port that port reads back. dropSessions cuts live
 * connections, close stops the server, and main keeps one up by hand.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remote.*
import com.intellij.ssh.config.unified.SshConfigManager
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import java.security.PublicKey
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

// An in-process SSH server on 127.0.0.1 for tests: one user (password or an authorized key), exec and
// shell through /bin/sh in `home`, SFTP, TCP forwarding.
class TestSshServer(home: String = System.getProperty("user.home")) : AutoCloseable {
  val user = "tester"
  val password = UUID.randomUUID().toString()
  /**
   * A concurrent set, since the public key check reads it on session threads.
   */
  val authorizedKeys: MutableSet<PublicKey> = ConcurrentHashMap.newKeySet()
  private val server = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    keyPairProvider = SimpleGeneratorHostKeyProvider()
    setPasswordAuthenticator { u, p, _ -> u == user && p == password }
    setPublickeyAuthenticator { u, k, _ -> u == user && authorizedKeys.any { KeyUtils.compareKeys(it, k) } }
    // Each script exports HOME and changes into it, exiting if that fails. home sits unescaped
    // inside single quotes, so it must contain no quote.
    fun sh(command: String) = "export HOME='$home'; cd || exit\n$command".let { ProcessShellFactory(it, it) }
    shellFactory = sh("exec /bin/sh -i")
    commandFactory = CommandFactory { channel, command -> sh(command).createShell(channel) }
    subsystemFactories = listOf(SftpSubsystemFactory())
    forwardingFilter = AcceptAllForwardingFilter.INSTANCE
    start()
  }
  val port get() = server.port

  /**
   * Closes each live session at once, while the server itself keeps listening.
   */
  fun dropSessions() = server.activeSessions.forEach { it.close(true) }

  override fun close() = server.stop(true)
}

fun TestSshServer.credentials() = RemoteCredentialsHolder("127.0.0.1", port, user, AuthType.PASSWORD, password = password)

fun registerConfig(host: String, port: Int = 22, user: String = "me", password: String? = null) =
  SshConfigManager.getInstance(null).register(false, host, "$port", user, AuthType.PASSWORD, password, null, false, false, null, null)

fun TestSshServer.registerConfig() = registerConfig("127.0.0.1", port, user, password)

fun main() {
  val server = TestSshServer()
  println("port=${server.port} user=${server.user} password=${server.password}")
  Thread.currentThread().join()
}
