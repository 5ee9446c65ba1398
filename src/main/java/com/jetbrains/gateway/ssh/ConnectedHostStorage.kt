/*
 * Exposes the SSH configs held by SshConfigManager as a plain list, looked up through an
 * application service.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.service
import com.intellij.ssh.config.unified.*

interface ConnectedHostStorage<T> {
  fun getConfigs(): List<T>
}

class SshHostStorage : ConnectedHostStorage<SshConfig> {
  override fun getConfigs(): List<SshConfig> = SshConfigManager.getInstance(null).configs

  companion object {
    fun getInstance() = service<SshHostStorage>()
  }
}
