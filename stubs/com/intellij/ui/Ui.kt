// Stand-in for the host: list combo box model, path field.
package com.intellij.ui

import javax.swing.*

class CollectionComboBoxModel<T>(items: List<T>) : AbstractListModel<T>(), ComboBoxModel<T> {
  val items = ArrayList(items)
  var selected = items.firstOrNull()
  override fun getSize() = items.size
  override fun getElementAt(index: Int) = items[index]
  override fun getSelectedItem(): Any? = selected
  override fun setSelectedItem(item: Any?) { selected = item as T?; allContentsChanged() }
  fun removeAll() { items.clear(); allContentsChanged() }
  fun add(list: List<T>) { items += list; allContentsChanged() }
  fun allContentsChanged() = fireContentsChanged(this, -1, -1)
}

/**
 * Gives no completion, unlike the platform field, which offers it.
 */
typealias TextFieldWithAutoCompletionWithBrowseButton = com.intellij.openapi.ui.TextFieldWithBrowseButton
