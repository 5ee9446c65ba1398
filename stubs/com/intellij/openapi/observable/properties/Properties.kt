// Stand-in for the host: observable properties.
package com.intellij.openapi.observable.properties

open class GraphProperty<T>(init: () -> T, private val graph: PropertyGraph? = null) {
  private var value = lazy(init)
  private val listeners = ArrayList<(T) -> Unit>()
  fun get() = value.value
  fun set(v: T) {
    value = lazyOf(v)
    ArrayList(listeners).forEach { it(v) }
    graph?.listeners?.forEach { it() }
  }
  fun afterChange(listener: (T) -> Unit) { listeners += listener }
}

class AtomicBooleanProperty(initial: Boolean) : GraphProperty<Boolean>({ initial })

class PropertyGraph {
  internal val listeners = ArrayList<() -> Unit>()
  fun <T> lazyProperty(init: () -> T) = GraphProperty(init, this)
  fun afterPropagation(listener: () -> Unit) { listeners += listener }
}
