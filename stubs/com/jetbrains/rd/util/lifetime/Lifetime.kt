// Stand-in for the host: lifetimes.
package com.jetbrains.rd.util.lifetime

open class Lifetime {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var isAlive = true
    private set

  fun onTermination(action: () -> Unit) {
    synchronized(actions) { if (isAlive) return Unit.also { actions += action } }
    action()
  }

  fun createNested(): Lifetime = Lifetime().also { nested -> onTermination(nested::terminate) }

  fun terminate() {
    val toRun = synchronized(actions) {
      if (!isAlive) return
      isAlive = false
      actions.asReversed().toList()
    }
    toRun.forEach { it() }
  }
}
