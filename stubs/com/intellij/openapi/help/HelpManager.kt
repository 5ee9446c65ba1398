// Stand-in for the host: help, logged.
package com.intellij.openapi.help

import com.intellij.openapi.diagnostic.logger

object HelpManager {
  fun getInstance() = this
  /**
   * Only logs the id, whereas the platform opens the help page.
   */
  fun invokeHelp(id: String) = logger<HelpManager>().info("Help requested: $id")
}
