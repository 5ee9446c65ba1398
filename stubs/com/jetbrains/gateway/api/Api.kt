// Stand-in for the host: the connector API that the host calls.
package com.jetbrains.gateway.api

import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import javax.swing.*

class GatewayConnectorDocumentation(val isDefault: Boolean, val action: () -> Unit)

interface GatewayConnectorView {
  val component: JComponent
}

interface GatewayRecentConnections {
  val id: String
  val recentsIcon: Icon
  fun getRecentsTitle(): String
  fun updateRecentView()
  fun createRecentsView(lifetime: Lifetime): JComponent
  fun shouldRemember(): Boolean
}

interface GatewayConnector {
  val icon: Icon
  val title: String
  val description: String
  val actionText: String
  val connectorId: String
  val documentationAction: GatewayConnectorDocumentation?
  val titleAdornment: JComponent?
  fun createView(lifetime: Lifetime): GatewayConnectorView
  fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections?
}

abstract class GatewayConnectionHandle(val lifetime: Lifetime, val clientHandle: ThinClientHandle?) {
  abstract fun getTitle(): String
  open fun hideToTrayOnStart() = false
  abstract fun createComponent(): JComponent
}
