// Stand-in for the host: the Swing thread and modality states.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import javax.swing.SwingUtilities
import kotlin.coroutines.*

val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

class ModalityState private constructor() {
  companion object {
    private val state = ModalityState()

    fun current() = state

    fun any() = state
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

/**
 * Ignores the modality state, which the platform honours when scheduling the block.
 */
fun <T> invokeAndWaitIfNeeded(@Suppress("UNUSED_PARAMETER") modalityState: ModalityState? = null, block: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return block()
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(block) }
  return result!!.getOrThrow()
}
