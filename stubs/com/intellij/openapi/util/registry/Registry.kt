// Stand-in for the host: registry flags from system properties.
package com.intellij.openapi.util.registry

object Registry {
  /**
   * An unset key reads as false here, whereas the platform throws for a key it doesn't define.
   */
  fun `is`(key: String) = System.getProperty(key).toBoolean()
}
