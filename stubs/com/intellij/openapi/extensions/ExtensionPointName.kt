// Stand-in for the host: extension points, read from plugin.xml.
package com.intellij.openapi.extensions

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginDescriptor {
  private val elements: List<Pair<String, Element>> by lazy {
    // Only the first /META-INF/plugin.xml on the class path is read; the platform gathers
    // extensions from every loaded plugin.
    val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(PluginDescriptor::class.java.getResourceAsStream("/META-INF/plugin.xml"))
    document.getElementsByTagName("extensions").elements().flatMap { extensions ->
      extensions.childNodes.elements().map { "${extensions.getAttribute("defaultExtensionNs")}.${it.tagName}" to it }
    }
  }

  private fun org.w3c.dom.NodeList.elements() = (0 until length).map(::item).filterIsInstance<Element>()

  fun extensions(name: String): List<Element> = elements.filter { it.first == name }.map { it.second }

  fun newInstance(className: String): Any =
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}

class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> by lazy {
    PluginDescriptor.extensions(name).map { PluginDescriptor.newInstance(it.getAttribute("implementation")) as T }
  }

  fun <V : T> findExtensionOrFail(cls: Class<V>): V =
    cls.cast(extensionList.firstOrNull(cls::isInstance) ?: error("No extension $cls in $name"))
}
