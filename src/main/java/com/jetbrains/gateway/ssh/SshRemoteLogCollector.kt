/*
 * Collects remote backend logs over SSH for connections taken from the SSH recent-connections
 * list. Commands run through an executor built from credentials derived from the chosen config.
 * The base class drives the collection and calls back here to locate the remote home directory and
 * to classify SSH-specific download failures.
 */
package com.jetbrains.gateway.ssh

import com.intellij.ssh.SftpChannelNoSuchFileException
import com.intellij.ssh.SshException
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.RemoteLogCollectorBase
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellFacade
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor

class SshRemoteLogCollector : RemoteLogCollectorBase<SshConfig>() {
  override val collectorIdForPaths: String = "SSH"

  override val presentableName: String
    get() = GatewayBundle.message("ssh.log.collector.name")

  override val recentConnectionsManager: LocalRecentConnectionsManager<SshConfig>
    get() = SshLocalRecentConnectionsManager.instance

  override fun getExecutor(config: SshConfig): SshCommandExecutor {
    return SshCommandExecutor(config.copyToCredentials())
  }

  override suspend fun tryGetUserHomeDir(shell: ShellFacade): ShellArgument.RemotePath? {
    return try {
      shell.homeDir()
    }
    catch (e: SshException) {
      null
    }
  }

  /**
   * True means the error was handled here by logging a warning, and false leaves it to the caller.
   * The missing-file case is matched before the general SshException branch.
   */
  override fun processProviderSpecificDownloadException(e: Throwable): Boolean {
    return when (e) {
      is SftpChannelNoSuchFileException -> {
        logger.warn("No logs folder found on backend")
        true
      }
      is SshException -> {
        logger.warn("Failed to open SftpChannel: ", e)
        true
      }
      else -> false
    }
  }
}
