// Stand-in for the host: SSH UI helpers.
package com.intellij.ssh.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.event.ActionListener
import javax.swing.JFileChooser

object SshUIUtil {
  fun createBrowseListenerForPrivateKey(field: TextFieldWithBrowseButton) = ActionListener {
    val chooser = JFileChooser(System.getProperty("user.home") + "/.ssh").apply { isFileHidingEnabled = false }
    if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION) field.text = chooser.selectedFile.path
  }
}
