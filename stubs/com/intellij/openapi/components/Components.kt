// Stand-in for the host: services and their XML state store.
package com.intellij.openapi.components

import com.intellij.openapi.extensions.PluginDescriptor
import java.beans.*
import java.nio.file.*

enum class RoamingType { DEFAULT, DISABLED }

enum class SettingsCategory { OTHER, TOOLS }

annotation class Storage(val value: String, val roamingType: RoamingType = RoamingType.DEFAULT)

annotation class State(
  val name: String,
  val storages: Array<Storage>,
  val reloadable: Boolean = true,
  val category: SettingsCategory = SettingsCategory.OTHER,
  val exportable: Boolean = false
)

interface PersistentStateComponent<T : Any> {
  fun getState(): T?
  fun loadState(state: T)
}

object ComponentStore {
  private val services = HashMap<Class<*>, Any>()

  init {
    // State is saved only at JVM shutdown; the platform also saves settings while running.
    Runtime.getRuntime().addShutdownHook(Thread { synchronized(services) { services.values.toList() }.forEach(::save) })
  }

  fun <T : Any> getService(cls: Class<T>): T = cls.cast(synchronized(services) {
    services.getOrPut(cls) {
      // A class declared nowhere is created directly, whereas the platform's service() fails for
      // an unregistered service.
      val implementation = PluginDescriptor.extensions("com.intellij.applicationService")
        .firstOrNull { it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") } == cls.name }
        ?.getAttribute("serviceImplementation") ?: cls.name
      PluginDescriptor.newInstance(implementation).also(::load)
    }
  })

  private fun file(component: Any): Path? = component.javaClass.getAnnotation(State::class.java)?.let {
    Paths.get(System.getProperty("gateway.config.dir", "${System.getProperty("user.home")}/.gateway-ssh"), it.storages[0].value)
  }

  @Suppress("UNCHECKED_CAST")
  fun load(component: Any) {
    val file = file(component)?.takeIf(Files::exists) ?: return
    XMLDecoder(Files.newInputStream(file), null, null, component.javaClass.classLoader).use { (component as PersistentStateComponent<Any>).loadState(it.readObject()) }
  }

  fun save(component: Any) {
    val state = (component as? PersistentStateComponent<*>)?.getState() ?: return
    val file = file(component) ?: return
    Files.createDirectories(file.parent)
    XMLEncoder(Files.newOutputStream(file)).use { it.writeObject(state) }
  }
}

inline fun <reified T : Any> service(): T = ComponentStore.getService(T::class.java)
