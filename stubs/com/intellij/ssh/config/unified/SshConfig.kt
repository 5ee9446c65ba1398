// Stand-in for the host: saved SSH configurations.
package com.intellij.ssh.config.unified

import com.intellij.openapi.components.*
import com.intellij.openapi.project.Project
import com.intellij.remote.*
import java.beans.Transient
import java.util.UUID

class SshConfig(generateId: Boolean = false) {
  var id = if (generateId) UUID.randomUUID().toString() else ""
  var host = ""
  var port = 22
  var username = ""
  var authType = AuthType.OPEN_SSH
  var keyPath: String? = null
  @get:Transient var password: String? = null
  @get:Transient var passphrase: String? = null
  val name get() = "$username@$host:$port"

  fun copyToCredentials() = RemoteCredentialsHolder(host, port, username, authType, keyPath, password, passphrase)
}

@State(name = "SshConfigs", storages = [Storage("sshConfigs.xml")])
class SshConfigManager : PersistentStateComponent<SshConfigManager.State> {
  class State { var configs: MutableList<SshConfig> = ArrayList() }

  private var state = State()
  override fun getState() = state
  override fun loadState(state: State) { this.state = state }

  @get:JvmName("configList")
  val configs: List<SshConfig> get() = state.configs
  fun getConfigs() = configs
  fun findConfigById(id: String) = configs.find { it.id == id }
  fun remove(config: SshConfig) = state.configs.remove(config)

  fun register(
    projectLevel: Boolean, host: String, port: String, username: String, authType: AuthType, password: String?,
    passphrase: String?, storePassword: Boolean, storePassphrase: Boolean, keyPath: String?, name: String?
  ) = SshConfig(true).also {
    it.host = host; it.port = port.toInt(); it.username = username; it.authType = authType
    it.keyPath = keyPath; it.password = password; it.passphrase = passphrase
    state.configs += it
  }

  companion object {
    fun getInstance(project: Project?) = service<SshConfigManager>()
  }
}
