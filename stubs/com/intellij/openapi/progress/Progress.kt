// Stand-in for the host: progress indicators and cancellation.
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()

interface ProgressIndicator {
  val isCanceled: Boolean
  fun cancel()
}

class ProgressManager {
  private val current = ThreadLocal<ProgressIndicator?>()

  var progressIndicator: ProgressIndicator?
    get() = current.get()
    set(value) = current.set(value)

  companion object {
    private val instance = ProgressManager()

    fun getInstance() = instance
  }
}
