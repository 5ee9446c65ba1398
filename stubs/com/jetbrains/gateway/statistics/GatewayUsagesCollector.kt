// Stand-in for the host: usage statistics, logged.
package com.jetbrains.gateway.statistics

import com.intellij.openapi.diagnostic.logger

object GatewayUsagesCollector {
  /**
   * Only logs events, where the platform records usage statistics.
   */
  private fun log(event: String) = logger<GatewayUsagesCollector>().info("Usage event: $event")

  fun onCheckConnectionStarted(): Long = System.nanoTime().also { log("check.connection.started") }

  fun onCheckConnectionFinished(started: Long, isSucceeded: Boolean) =
    log("check.connection.finished succeeded=$isSucceeded in ${(System.nanoTime() - started) / 1_000_000} ms")

  fun onCheckSshConnectionCanceled() = log("check.connection.canceled")

  fun onOpenSshTerminalClick() = log("ssh.terminal.open")

  fun onLeavingPanelClick(panel: Class<*>) = log("panel.leave ${panel.simpleName}")

  fun openSettingsClick() = log("settings.open")
}
