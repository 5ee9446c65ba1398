package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.AuthType
import javax.swing.event.*

/** While the key pair is chosen, the edited config's key path follows the field. */
class PrivateKeyDocumentListener(private val panel: ChooseHostPanel, private val field: TextFieldWithBrowseButton) : DocumentListener {
  private fun update() {
    val config = panel.editSshConfig.get()
    // Ignored while the config uses password auth.
    if (config.authType == AuthType.KEY_PAIR) config.keyPath = field.text
  }

  override fun insertUpdate(e: DocumentEvent) = update()
  override fun removeUpdate(e: DocumentEvent) = update()
  override fun changedUpdate(e: DocumentEvent) = update()
}
