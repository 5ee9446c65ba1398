/*
 * Checks the SSH host tunnel connector, which forwards a local port through the test server to a
 * local echo socket. It must take the requested port when free, reconnect after dropped sessions
 * when reconnection is on, and free the port once its lifetime ends.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import java.net.*
import kotlin.concurrent.thread

/**
 * Makes up to 100 tries, 100 ms apart, swallowing failures, then makes a final call that lets the
 * failure surface.
 */
fun eventually(block: () -> Unit) = repeat(100) { if (runCatching(block).isSuccess) return; Thread.sleep(100) }.also { block() }

class SshTunnelTest {
  val server = TestSshServer()
  val lifetime = Lifetime()
  val local = InetAddress.getByName("127.0.0.1")
  /**
   * A second loopback address, where the echo server's port number is still free.
   */
  val other = InetAddress.getByName("127.0.0.2")
  /**
   * Port 0 picks a free port. Each client is echoed on its own thread, and closing the socket
   * makes accept throw, which ends the loop.
   */
  val echo = ServerSocket(0, 50, local).also { s ->
    thread { while (true) s.runCatching { accept() }.getOrNull()?.let { c -> thread { c.use { it.inputStream.transferTo(it.outputStream) } } } ?: break }
  }

  @AfterEach
  fun close() = listOf(lifetime::terminate, echo::close, server::close).forEach { it() }

  /**
   * Sets the process-wide reconnection property, then returns the local port the tunnel bound.
   */
  fun connect(reconnect: Boolean, a: InetAddress, lt: Lifetime = lifetime) = runBlocking {
    System.setProperty("gateway.ssh.reconnection", "$reconnect")
    SshHostTunnelConnector(server.credentials()).connect(lt, a, "127.0.0.1", echo.localPort)
  }

  fun echoes(a: InetAddress, port: Int) =
    Socket(a, port).use { it.soTimeout = 1000; it.outputStream.write(7); assertEquals(7, it.inputStream.read()) }

  @Test
  fun `binds the asked port or a free one`() {
    assertEquals(echo.localPort, connect(false, other).also { echoes(other, it) })
    assertNotEquals(echo.localPort, connect(false, local).also { echoes(local, it) })
  }

  @Test
  fun `reconnects after dropped sessions`() {
    val port = connect(true, other)
    server.dropSessions()
    eventually { echoes(other, port) }
  }

  @Test
  fun `ended lifetime closes the port`() = listOf(false, true).forEach {
    val lt = lifetime.createNested()
    val port = connect(it, local, lt)
    echoes(local, port)
    lt.terminate()
    // Binding the port again succeeds only once the tunnel has released it.
    eventually { ServerSocket(port, 1, local).close() }
  }
}
