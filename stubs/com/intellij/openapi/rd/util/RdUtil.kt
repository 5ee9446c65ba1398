// Stand-in for the host: lifetime coroutines, modal progress.
package com.intellij.openapi.rd.util

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.*
import java.awt.BorderLayout
import javax.swing.*

fun Lifetime.launchBackground(block: suspend CoroutineScope.() -> Unit) =
  CoroutineScope(Dispatchers.IO).launch(block = block).also { job -> onTermination { job.cancel() } }

fun ProgressIndicatorEx.subscribeOnCancel(action: () -> Unit) {
  cancelListeners += action
}

class ModalProgressContext(val indicator: ProgressIndicatorEx)

suspend fun <T> withModalProgressContext(title: String, block: suspend ModalProgressContext.() -> T): T = coroutineScope {
  val indicator = ProgressIndicatorEx()
  val job = async(Dispatchers.IO) {
    ProgressManager.getInstance().progressIndicator = indicator
    ModalProgressContext(indicator).block()
  }
  val dialog = JDialog(null as java.awt.Window?, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL).apply {
    contentPane.add(JLabel(title).apply { border = BorderFactory.createEmptyBorder(16, 16, 16, 16) })
    contentPane.add(JButton("Cancel").apply {
      addActionListener {
        indicator.cancel()
        job.cancel()
      }
    }, BorderLayout.SOUTH)
    pack()
    setLocationRelativeTo(null)
  }
  job.invokeOnCompletion { SwingUtilities.invokeLater(dialog::dispose) }
  SwingUtilities.invokeLater { if (job.isActive) dialog.isVisible = true }
  job.await()
}
