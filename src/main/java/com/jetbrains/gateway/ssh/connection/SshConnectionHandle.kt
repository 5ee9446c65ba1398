/*
 * Wraps a thin-client connection as a Gateway connection handle titled after the given process
 * name, which asks to hide to the tray on start and shows an empty panel.
 */
package com.jetbrains.gateway.ssh.connection

import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JPanel

class SshConnectionHandle : GatewayConnectionHandle {
  private val processName: String

  constructor(clientLifetime: Lifetime, clientHandle: ThinClientHandle?, processName: String)
    : super(clientLifetime, clientHandle) {
    this.processName = processName
  }

  /**
   * The lifetime comes from the client handle itself, so the connection ends with that client.
   */
  constructor(clientHandle: ThinClientHandle, processName: String) : this(clientHandle.lifetime, clientHandle, processName)

  /**
   * With no client handle, the base class receives null.
   */
  constructor(clientLifetime: Lifetime, processName: String) : this(clientLifetime, null, processName)

  override fun getTitle(): String = "Gateway to $processName"

  override fun hideToTrayOnStart() = true

  override fun createComponent(): JComponent {
    return JPanel()
  }
}
