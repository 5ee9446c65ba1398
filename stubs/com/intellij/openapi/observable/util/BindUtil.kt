// Stand-in for the host: text component bindings.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.GraphProperty
import javax.swing.text.JTextComponent

object BindUtil {
  fun bind(c: JTextComponent, p: GraphProperty<String?>) = c.bindTo(p) { it }
}

// Each edit is an undoable edit; equal values aren't written back.
internal fun <V> JTextComponent.bindTo(p: GraphProperty<V>, parse: (String) -> V) {
  fun parsed() = runCatching { parse(text) }
  fun show(v: V) { text = v?.toString() ?: "" }
  show(p.get())
  p.afterChange { if (parsed().getOrNull() != it) show(it) }
  document.addUndoableEditListener { parsed().onSuccess { if (it != p.get()) p.set(it) } }
}
