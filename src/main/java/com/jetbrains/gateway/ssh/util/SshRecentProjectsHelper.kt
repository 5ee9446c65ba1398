/*
 * Binds the generic recent-projects helper to SSH. It supplies the "ssh" deploy prefix and the SSH
 * recent connections manager, and maps SSH configs to and from ids through SshConfigManager.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.SshLocalRecentConnectionsManager

class SshRecentProjectsHelper : RemoteRecentProjectsHelper<SshConfig>() {
  companion object {
    fun getInstance(): SshRecentProjectsHelper {
      // This throws if the helper is not registered as an extension.
      return RemoteRecentProjectsHelperExtension.EP.findExtensionOrFail(SshRecentProjectsHelper::class.java)
    }
  }

  override val customDeployPrefix: String = "ssh"

  override fun getRecentConnectionsManager(): SshLocalRecentConnectionsManager {
    return SshLocalRecentConnectionsManager.getInstance()
  }

  override fun getConfigId(config: SshConfig): String {
    return config.id
  }

  override fun findConfigById(deployInfo: DeployInfo): SshConfig? {
    // This returns null when no SSH config matches the stored configId.
    return SshConfigManager.getInstance(null).findConfigById(deployInfo.configId)
  }
}
