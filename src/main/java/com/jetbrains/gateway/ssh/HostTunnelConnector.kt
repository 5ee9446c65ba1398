/*
 * Opens SSH sessions from credentials and forwards a local port to a remote address over them,
 * with each session closed when its Lifetime ends. forward opens the session, registers that
 * close, then binds the port. forwardPort does this once on the IO dispatcher. SshPortForwarder
 * also starts a daemon thread that waits for the session to drop and then repeats forward.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.logger
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.*
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.*
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent.CLOSED
import org.apache.sshd.common.util.net.SshdSocketAddress
import java.net.*
import kotlin.concurrent.thread

/**
 * When allowDialogs is false no prompt is passed, and a null session from openSshSession becomes
 * an SshException.
 */
internal fun openSession(credentials: RemoteCredentials, allowDialogs: Boolean = true) =
  openSshSession(credentials, GatewaySshPasswordPrompt().takeIf { allowDialogs }) ?: throw SshException("Authentication failed")

interface HostTunnelConnector {
  val host: String
  val type: String?
  val supportsPortForwardingCheck: Boolean
  suspend fun connect(lifetime: Lifetime, localAddress: InetAddress, remoteLocalAddress: String, port: Int): Int
}

// Forwards over one SSH session for the lifetime; binds localPort, or a free port when it is taken
suspend fun forwardPort(credentials: RemoteCredentials, lifetime: Lifetime, localAddress: InetAddress,
                        localPort: Int, remotePort: Int, remoteHost: String) = runInterruptible(Dispatchers.IO) {
  forward(credentials, lifetime, localAddress, localPort, SshdSocketAddress(remoteHost, remotePort), true).second
}

private fun forward(credentials: RemoteCredentials, lifetime: Lifetime, address: InetAddress, localPort: Int,
                    remote: SshdSocketAddress, orFree: Boolean): Pair<ClientSession, Int> {
  val session = openSession(credentials)
  lifetime.onTermination { session.close(true) }
  fun bind(port: Int) = session.startLocalPortForwarding(SshdSocketAddress(InetSocketAddress(address, port)), remote).port
  // First tries localPort. If that throws and orFree is set, it binds port 0 so the system picks a
  // free one. A final failure closes the session before rethrowing, so a failed bind leaves no
  // session open.
  return session to runCatching { bind(localPort) }.recoverCatching { if (orFree) bind(0) else throw it }
    .onFailure { session.close(true) }.getOrThrow()
}

// The same, but a dropped session is opened again on the same port
class SshPortForwarder(val lifetime: Lifetime, val credentials: RemoteCredentials, val port: Int, val remoteLocalAddress: String) {
  suspend fun beginForwarding(localAddress: InetAddress): Int {
    val remote = SshdSocketAddress(remoteLocalAddress, port)
    // bound is the port actually bound, which differs from port when port was already taken.
    var (session, bound) = runInterruptible(Dispatchers.IO) { forward(credentials, lifetime, localAddress, port, remote, true) }
    thread(isDaemon = true) {
      while (lifetime.isAlive) try {
        // Blocks until the session reports CLOSED.
        session.waitFor(setOf(CLOSED), 0)
        // Reconnects on bound with orFree false, so clients keep the same port. If that port is
        // unavailable the attempt throws and is retried by the loop.
        if (lifetime.isAlive) session = forward(credentials, lifetime, localAddress, bound, remote, false).first
      }
      catch (e: Exception) {
        logger<SshPortForwarder>().warn("Reconnecting port $bound failed", e)
        // One-second pause between failed attempts so the loop doesn't spin.
        Thread.sleep(1000)
      }
    }
    return bound
  }
}
