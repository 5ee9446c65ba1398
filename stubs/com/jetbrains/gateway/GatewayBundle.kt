// Stand-in for the host: the message bundle.
package com.jetbrains.gateway

import java.text.MessageFormat
import java.util.ResourceBundle

object GatewayBundle {
  private val bundle = ResourceBundle.getBundle("messages.GatewayBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
