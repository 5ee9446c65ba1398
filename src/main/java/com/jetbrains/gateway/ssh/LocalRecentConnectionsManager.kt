/*
 * Keeps a persisted list of recently used connections, each a config id with its project paths,
 * and resolves them back to configs through lookups that subclasses supply. addRecent and the
 * recents getter touch the state while holding a lock on the manager. Listeners run after each
 * addRecent, outside that lock.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.PersistentStateComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

abstract class LocalRecentConnectionsManager<T : Any> : PersistentStateComponent<LocalRecentConnectionsManager.State> {
  class ConnectionState {
    var configId: String = ""
    var projects: MutableList<String> = ArrayList()
  }

  class State {
    var connections: MutableList<ConnectionState> = ArrayList()
  }

  class RecentConnection<T>(val config: T, val projects: List<String>)

  private var state = State()
  private val listeners = CopyOnWriteArrayList<() -> Unit>()

  // Oldest first, without the connections whose config is gone
  val recents: List<RecentConnection<T>>
    get() {
      /**
       * Ids still present in storage; an entry whose id is missing here is dropped even if
       * getConfigById still finds a config.
       */
      val storedIds = getConfigsStorage().getConfigs().map(::getConfigId)
      return synchronized(this) { state.connections.toList() }.mapNotNull { connection ->
        getConfigById(connection.configId)
          ?.takeIf { connection.configId in storedIds }
          ?.let { RecentConnection(it, connection.projects.toList()) }
      }
    }

  fun addRecent(config: T, projectPath: String) {
    synchronized(this) {
      val id = getConfigId(config)
      // Re-adding an id moves its entry to the end, and a repeated project path moves to the end
      // of its list, so both lists stay most recent last with no duplicates.
      val connection = state.connections.find { it.configId == id } ?: ConnectionState().apply { configId = id }
      state.connections.remove(connection)
      state.connections.add(connection)
      connection.projects.remove(projectPath)
      connection.projects.add(projectPath)
    }
    listeners.forEach { it() }
  }

  fun addChangeListener(lifetime: Lifetime, listener: () -> Unit) {
    listeners += listener
    lifetime.onTermination { listeners -= listener }
  }

  override fun getState(): State = state

  override fun loadState(state: State) {
    this.state = state
  }

  abstract fun getConfigId(config: T): String

  abstract fun getConfigById(id: String): T?

  abstract fun getConfigsStorage(): ConnectedHostStorage<T>

  abstract fun generateConfigName(config: T): String
}
