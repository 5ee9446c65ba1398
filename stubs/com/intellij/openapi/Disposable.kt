// Stand-in for the host: disposables and a tiny disposer tree.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}

object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()

  fun newDisposable(): Disposable = Disposable { }

  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { mutableListOf() } += child }
  }

  /**
   * Unlike the platform, disposed children stay registered under their parents.
   */
  fun dispose(disposable: Disposable) {
    synchronized(children) { children.remove(disposable) }?.asReversed()?.forEach(::dispose)
    disposable.dispose()
  }
}
