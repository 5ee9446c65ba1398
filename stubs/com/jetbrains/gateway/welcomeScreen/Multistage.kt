// Stand-in for the host: the wizard host.
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.*
import kotlinx.coroutines.swing.Swing
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.*

interface MultistagePanel<C> {
  fun init(context: C, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit)
  fun getComponent(context: C): JComponent
  fun shouldSkip(context: C, isForward: Boolean): Boolean
  fun onEnter(context: C, isForward: Boolean)
  suspend fun onGoingToLeave(context: C, isForward: Boolean): Boolean
  fun backButtonText(): String
  fun forwardButtonText(): String
}

interface MultistagePanelDelegate<C> {
  fun onMultistagePanelDone(context: C)
  fun onMultistagePanelBack(context: C)
}

interface ConnectionInputPanel

class MultistagePanelContainer<C>(
  private val panels: List<MultistagePanel<C>>,
  private val context: C,
  private val delegate: MultistagePanelDelegate<C>
) : JPanel(BorderLayout()) {
  private val back = JButton()
  private val forward = JButton()
  private var index = -1
  private var center: JComponent? = null

  init {
    add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply { add(back); add(forward) }, BorderLayout.SOUTH)
    back.addActionListener { move(false) }
    forward.addActionListener { move(true) }
    panels.forEach { panel ->
      panel.init(context) { canGoBack, canGoForward ->
        back.isEnabled = canGoBack
        forward.isEnabled = canGoForward
      }
    }
    enter(next(true), true)
  }

  private fun next(isForward: Boolean): Int {
    var i = index
    do i += if (isForward) 1 else -1 while (i in panels.indices && panels[i].shouldSkip(context, isForward))
    return i
  }

  private fun enter(i: Int, isForward: Boolean) {
    index = i
    val panel = panels[i]
    panel.onEnter(context, isForward)
    center?.let(::remove)
    center = panel.getComponent(context).also { add(it, BorderLayout.CENTER) }
    back.text = panel.backButtonText()
    forward.text = panel.forwardButtonText()
    revalidate()
    repaint()
  }

  private fun move(isForward: Boolean) = CoroutineScope(Dispatchers.Swing).launch {
    back.isEnabled = false
    forward.isEnabled = false
    try {
      if (!panels[index].onGoingToLeave(context, isForward)) return@launch
      val i = next(isForward)
      when {
        i >= panels.size -> delegate.onMultistagePanelDone(context)
        i < 0 -> delegate.onMultistagePanelBack(context)
        else -> enter(i, isForward)
      }
    }
    catch (t: Throwable) {
      logger<MultistagePanelContainer<*>>().warn("Leaving the step failed", t)
    }
    finally {
      back.isEnabled = true
      forward.isEnabled = true
    }
  }
}
