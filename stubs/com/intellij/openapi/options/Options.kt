// Stand-in for the host: settings pages.
package com.intellij.openapi.options

import com.intellij.openapi.project.Project
import javax.swing.*

interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
}

object ShowSettingsUtil {
  fun getInstance() = this
  /**
   * Unlike the platform's dialog, nothing is applied.
   */
  fun editConfigurable(project: Project?, c: Configurable) =
    JOptionPane.showMessageDialog(null, c.createComponent(), c.getDisplayName(), JOptionPane.PLAIN_MESSAGE)
}
