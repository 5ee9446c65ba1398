// Stand-in for the host: application calls and utilities.
package com.intellij.util

import com.intellij.openapi.application.*
import javax.swing.SwingUtilities

class Application {
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  /**
   * Ignores the modality state, which the platform obeys.
   */
  fun invokeLater(runnable: Runnable, @Suppress("UNUSED_PARAMETER") state: ModalityState) = SwingUtilities.invokeLater(runnable)
  fun invokeAndWait(runnable: Runnable) = invokeAndWaitIfNeeded { runnable.run() }
}

val application = Application()

object ExceptionUtil {
  fun getRootCause(t: Throwable): Throwable = generateSequence(t) { it.cause }.last()

  fun causedBy(t: Throwable?, cls: Class<*>): Boolean = generateSequence(t) { it.cause }.any(cls::isInstance)
}

object PlatformUtils {
  /**
   * Fixed, unlike the platform's product check.
   */
  fun isGateway() = true
}
