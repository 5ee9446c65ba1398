/*
 * Opens an SSH port-forwarding tunnel to the host named in the given remote credentials. Each
 * connect call reads a registry flag and picks one of two forwarders: a one-shot forwarder or a
 * reconnecting one. Whichever runs does so inside a telemetry span, and its Int result becomes
 * connect's return value.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.gateway.internal.GatewayCoreRegistry
import com.jetbrains.rd.util.lifetime.Lifetime

import java.net.InetAddress

class SshHostTunnelConnector(private val remoteCredentials: RemoteCredentials) : HostTunnelConnector {

  companion object {
    private val logger = Logger.getInstance(SshHostTunnelConnector::class.java)
  }

  override val host: String
    get() = remoteCredentials.host

  override val type: String?
    get() = "ssh"

  override val supportsPortForwardingCheck: Boolean
    get() = true

  override suspend fun connect(lifetime: Lifetime, localAddress: InetAddress, remoteLocalAddress: String, port: Int): Int {
    // The flag is read on every call, so a registry change affects the next connect but not a
    // tunnel already open.
    val isReconnectionEnabled = GatewayCoreRegistry.isSshReconnectionEnabled()
    logger.info("isReconnectionEnabled=$isReconnectionEnabled")

    // Both branches sit inside the span, so its timing covers whichever forwarder runs.
    return TelemetryManager.getTracer(RDCT).spanBuilder("rdct.gateway.forwardPort").use {
      if (!isReconnectionEnabled) {
        logger.info("Using non-reconnecting port forwarder")
        // The same port value is passed for both port arguments of forwardPort.
        forwardPort(remoteCredentials, lifetime, localAddress, port, port, remoteLocalAddress)
      }
      else {
        logger.info("Using reconnecting port forwarder")
        SshPortForwarder(lifetime, remoteCredentials, port, remoteLocalAddress).beginForwarding(localAddress)
      }
    }
  }
}
