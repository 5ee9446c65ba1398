// Stand-in for the host: a logger over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger(private val log: java.util.logging.Logger) {
  fun info(message: String) = log.info(message)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)
  fun error(message: String, t: Throwable? = null) = log.log(Level.SEVERE, message, t)

  companion object {
    fun getInstance(cls: Class<*>) = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}

inline fun <reified T> logger(): Logger = Logger.getInstance(T::class.java)
