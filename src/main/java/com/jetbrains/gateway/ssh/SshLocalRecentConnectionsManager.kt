/*
 * Persists the list of recently used SSH connections as a setting in sshRecentConnections.v2.xml,
 * with roaming disabled and export allowed. It plugs SSH configs into the generic
 * recent-connections manager: each config is keyed by its id and resolved back through the SSH
 * config manager. Configs are kept in the SSH host storage and given a display name built from
 * host, user name and port.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.util.SshConfigCreationUtil

@State(name = "SshLocalRecentConnectionsManager",
       storages = [Storage(value = "sshRecentConnections.v2.xml", roamingType = RoamingType.DISABLED)],
       reloadable = false,
       category = SettingsCategory.TOOLS,
       exportable = true)
class SshLocalRecentConnectionsManager : LocalRecentConnectionsManager<SshConfig>() {

  companion object {
    /**
     * Java callers see this property as instance(), and getInstance below is a second accessor for
     * the same service.
     */
    @get:JvmName("instance")
    val instance: SshLocalRecentConnectionsManager
      get() = service<SshLocalRecentConnectionsManager>()

    fun getInstance() = instance
  }

  override fun getConfigId(config: SshConfig): String {
    return config.id
  }

  override fun getConfigById(id: String): SshConfig? {
    // An id whose config is no longer known to the config manager gives null here.
    return SshConfigManager.getInstance(null).findConfigById(id)
  }

  override fun getConfigsStorage(): ConnectedHostStorage<SshConfig> {
    return SshHostStorage.getInstance()
  }

  override fun generateConfigName(config: SshConfig): String {
    return SshConfigCreationUtil.generateSshConfigName(config.host, config.username, config.port)
  }
}
