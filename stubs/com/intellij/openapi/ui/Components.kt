// Stand-in for the host: validation, DSL panels, a path field.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.awt.*
import java.awt.event.ActionListener
import javax.swing.*

class ValidationInfo(val message: String, component: JComponent?)

// Message as tooltip, red frame; updateUI() restores the border.
class ComponentValidator(parent: Disposable) {
  private lateinit var validator: () -> ValidationInfo?
  private lateinit var component: JComponent
  var validationInfo: ValidationInfo? = null
  fun withValidator(validator: () -> ValidationInfo?) = apply { this.validator = validator }
  fun installOn(component: JComponent) = apply { this.component = component }
  fun revalidate() = updateInfo(validator())
  fun updateInfo(info: ValidationInfo?) {
    validationInfo = info
    component.toolTipText = info?.message
    component.border = info?.let { BorderFactory.createLineBorder(Color.RED, 2) }
    if (info == null) component.updateUI()
  }
}

class DialogPanel : JPanel(GridBagLayout()) {
  fun apply() {}
  fun registerValidators(parent: Disposable) {}
}

class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField = JTextField().also { add(it) }
  private val button = JButton("...").also { add(it, BorderLayout.EAST) }
  var text: String by textField::text
  fun addActionListener(l: ActionListener) = button.addActionListener(l)
}
