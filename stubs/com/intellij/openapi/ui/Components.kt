// Stand-in for the host: validation, DSL panels, a path field.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.awt.*
import java.awt.event.ActionListener
import javax.swing.*

class ValidationInfo(val message: String, component: JComponent?)

// Message as tooltip and in a red frame.
class ComponentValidator(parent: Disposable) {
  private lateinit var validator: () -> ValidationInfo?
  private lateinit var component: JComponent
  private var border: javax.swing.border.Border? = null
  var validationInfo: ValidationInfo? = null
  fun withValidator(validator: () -> ValidationInfo?) = apply { this.validator = validator }
  fun installOn(component: JComponent) = apply { this.component = component; border = component.border }
  fun revalidate() = updateInfo(validator())
  fun updateInfo(info: ValidationInfo?) {
    validationInfo = info
    component.toolTipText = info?.message
    component.border = info?.let { BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.RED), it.message, 0, 0, null, Color.RED) } ?: border
  }
}

class DialogPanel : JPanel(GridBagLayout()) {
  /**
   * Both do nothing here; the platform's DialogPanel applies bound values and installs validators.
   */
  fun apply() {}
  fun registerValidators(parent: Disposable) {}
}

class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField = JTextField().also { add(it) }
  private val button = JButton("...").also { add(it, BorderLayout.EAST) }
  var text: String by textField::text
  fun addActionListener(l: ActionListener) = button.addActionListener(l)
}
