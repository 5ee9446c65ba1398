/*
 * Renders host list entries by config name. The placeholder config, matched by identity, shows a
 * fixed action label; values that aren't SshConfig render as empty text.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.GatewayBundle
import java.awt.Component
import javax.swing.*

class HostPickerRenderer(private val panel: ChooseHostPanel) : DefaultListCellRenderer() {
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val text = if (value === panel.placeholderSshConfig) GatewayBundle.message("ssh.connector.action.name") else (value as? SshConfig)?.name
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
  }
}
