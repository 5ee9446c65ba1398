// Stand-in for the host: registry values from system properties.
package com.jetbrains.gateway.internal

object GatewayCoreRegistry {
  val sshConnectionCheckTimeout: Long get() = java.lang.Long.getLong("gateway.ssh.connection.check.timeout", 10)

  fun isSshReconnectionEnabled() = System.getProperty("gateway.ssh.reconnection", "true").toBoolean()
}
