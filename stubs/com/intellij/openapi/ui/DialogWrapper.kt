// Stand-in for the host: dialogs and message boxes.
package com.intellij.openapi.ui

import com.intellij.openapi.*
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.*
import javax.swing.*

abstract class DialogWrapper(@Suppress("UNUSED_PARAMETER") project: Project?) {
  enum class DialogStyle { NO_STYLE, COMPACT }

  val disposable: Disposable = Disposer.newDisposable()
  val window = JDialog(null as java.awt.Window?, java.awt.Dialog.ModalityType.APPLICATION_MODAL)
  var title: String by window::title
  var isOK = false
    private set

  protected fun init() {
    window.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    window.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = doCancelAction()
    })
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    createActions().forEach { buttons.add(JButton(it)) }
    window.contentPane.add(createCenterPanel() ?: JPanel(), BorderLayout.CENTER)
    if (buttons.componentCount > 0) window.contentPane.add(buttons, BorderLayout.SOUTH)
    window.pack()
    window.setLocationRelativeTo(null)
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected open fun createActions(): Array<Action> = arrayOf(
    action("OK") { doOKAction() },
    action("Cancel") { doCancelAction() })

  open fun getStyle(): DialogStyle = DialogStyle.NO_STYLE

  // The OK button calls this with no validation, unlike the platform, whose OK action validates
  // first and stays open on errors.
  open fun doOKAction() = close(true)

  open fun doCancelAction() = close(false)

  private fun close(ok: Boolean) {
    isOK = ok
    window.dispose()
    Disposer.dispose(disposable)
  }

  fun show() = window.setVisible(true)

  fun showAndGet(): Boolean {
    show()
    return isOK
  }

  private fun action(name: String, run: () -> Unit) = object : AbstractAction(name) {
    override fun actionPerformed(e: ActionEvent) = run()
  }
}

object Messages {
  fun showErrorDialog(message: String?, title: String) =
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE)

  fun showWarningDialog(message: String?, title: String) =
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE)

  fun showInputDialog(message: String, title: String): String? =
    JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE)
}
