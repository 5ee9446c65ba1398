/*
 * Asks for an SSH password, or a key passphrase for key-pair auth, in a confirmation dialog on the
 * EDT. It returns null on cancel.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.remote.*
import javax.swing.*

class GatewaySshPasswordPrompt : (RemoteCredentials) -> String? {
  override fun invoke(credentials: RemoteCredentials) = invokeAndWaitIfNeeded {
    val field = JPasswordField(24)
    val label = (if (credentials.authType == AuthType.KEY_PAIR) "Key passphrase" else "Password") +
      " for ${credentials.userName}@${credentials.host}"
    // Queued so it runs while the modal dialog is showing.
    SwingUtilities.invokeLater { field.requestFocusInWindow() }
    if (JOptionPane.showConfirmDialog(null, arrayOf(label, field), "SSH", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) String(field.password) else null
  }
}
