// Stand-in for the host: help, logged.
package com.intellij.openapi.help

import com.intellij.openapi.diagnostic.logger

class HelpManager {
  fun invokeHelp(id: String) = logger<HelpManager>().info("Help requested: $id")

  companion object {
    fun getInstance() = HelpManager()
  }
}
