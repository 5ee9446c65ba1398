// Stand-in for the host: a cancellable progress indicator.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CopyOnWriteArrayList

open class ProgressIndicatorEx : ProgressIndicator {
  val cancelListeners = CopyOnWriteArrayList<() -> Unit>()

  @Volatile
  override var isCanceled = false

  override fun cancel() {
    isCanceled = true
    cancelListeners.forEach { it() }
  }
}
