// Stand-in for the host: the UI DSL; grid rows: label, box of cells.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.bindTo
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.ComponentPredicate
import java.awt.*
import java.awt.GridBagConstraints as G
import java.awt.event.ActionEvent
import javax.swing.*

enum class AlignX { FILL }
enum class AlignY { TOP }
enum class BottomGap { SMALL, MEDIUM }
enum class RightGap { SMALL }
enum class RowLayout { LABEL_ALIGNED, PARENT_GRID }

fun panel(init: Panel.() -> Unit) = Panel().apply(init).p.apply { add(JLabel(), G().apply { gridy = 99; weighty = 1.0 }) }

class Panel {
  internal val p = DialogPanel()
  fun row(label: String? = null, init: Row.() -> Unit) = Row(label?.let(::JLabel)).apply(init).also {
    val c = G().apply { anchor = G.WEST; insets = Insets(3, 0, 3, 8) }
    it.label?.let { l -> p.add(l, c) }
    p.add(it.box, c.apply { gridwidth = G.REMAINDER; weightx = 1.0; fill = G.HORIZONTAL })
  }
}

class Row(internal val label: JLabel?) {
  internal val box: Box = Box.createHorizontalBox()
  fun <T : JComponent> cell(component: T) = Cell(component, box)
  fun cell() = cell(JLabel())
  fun label(text: String) = cell(JLabel(text))
  fun icon(icon: Icon) = cell(JLabel(icon))
  fun comment(text: String) = cell(JLabel("<html>$text"))
  fun textField() = cell(JTextField())
  /**
   * A plain text field, without the platform's integer validation.
   */
  fun intTextField() = textField()
  fun checkBox(text: String) = cell(JCheckBox(text))
  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T>) = cell(JComboBox(model).also { it.renderer = renderer })
  fun visibleIf(p: ComponentPredicate) = apply { p.on { box.isVisible = it; label?.isVisible = it } }
  /**
   * Ignored here; the platform DSL adds the gap below the row.
   */
  fun bottomGap(gap: BottomGap) = this
  fun layout(layout: RowLayout) = this
}

class Cell<T : JComponent>(val component: T, private val box: Box) {
  init { box.add(component); box.add(Box.createHorizontalStrut(6)) }
  fun applyToComponent(f: T.() -> Unit) = apply { component.f() }
  /**
   * Alignment, resizableColumn and gap do nothing here; in the platform DSL, FILL stretches the
   * component.
   */
  fun align(align: AlignX) = this
  fun align(align: AlignY) = apply { component.alignmentY = 0f }
  fun resizableColumn() = this
  fun gap(gap: RightGap) = this
  fun label(text: String) = apply { box.add(JLabel("$text "), box.getComponentZOrder(component)) }
  /**
   * Shown beside the component here; the platform DSL puts comments below it.
   */
  fun comment(text: String, action: (() -> Unit)? = null) = apply {
    Cell(if (action == null) JLabel("<html>$text") else JButton("<html><a href=''>$text</a>").apply { addActionListener { action() } }, box)
  }
  fun enabledIf(p: ComponentPredicate) = apply { p.on { component.enableAll(it) } }
  fun visibleIf(p: ComponentPredicate) = apply { p.on { component.isVisible = it } }
}

fun Row.actionButton(action: DumbAwareAction) = cell(JButton(action.text).apply { addActionListener { action.actionPerformed(AnActionEvent()) } })

fun <T : AbstractButton> Cell<T>.actionListener(l: (ActionEvent, T) -> Unit) = apply { component.addActionListener { l(it, component) } }
fun <T : AbstractButton> Cell<T>.bindSelected(p: GraphProperty<Boolean>) = apply {
  component.isSelected = p.get()
  p.afterChange { component.isSelected = it }
  component.addItemListener { if (component.isSelected != p.get()) p.set(component.isSelected) }
}

fun <T : JTextField> Cell<T>.bindText(p: GraphProperty<String>) = apply { component.bindTo(p) { it } }
fun <T : JTextField> Cell<T>.bindIntText(p: GraphProperty<Int>) = apply { component.bindTo(p) { it.toInt() } }
fun <T : JTextField> Cell<T>.columns(n: Int) = apply { component.columns = n; component.maximumSize = component.preferredSize }

val Cell<JCheckBox>.selected
  get() = object : ComponentPredicate() {
    override fun addListener(listener: (Boolean) -> Unit) = component.addItemListener { listener(invoke()) }
    override fun invoke() = component.isSelected
  }

private fun ComponentPredicate.on(f: (Boolean) -> Unit) = f(invoke()).also { addListener(f) }

private fun Component.enableAll(on: Boolean) {
  isEnabled = on
  (this as? Container)?.components?.forEach { it.enableAll(on) }
}
