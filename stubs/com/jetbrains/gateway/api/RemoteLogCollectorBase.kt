// Stand-in for the host: remote log collection.
package com.jetbrains.gateway.api

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.gateway.ssh.LocalRecentConnectionsManager
import com.jetbrains.gateway.ssh.deploy.*
import java.nio.file.Path

abstract class RemoteLogCollectorBase<T : Any> {
  protected val logger = Logger.getInstance(javaClass)
  abstract val collectorIdForPaths: String
  abstract val presentableName: String
  abstract val recentConnectionsManager: LocalRecentConnectionsManager<T>

  abstract fun getExecutor(config: T): HostCommandExecutor

  abstract suspend fun tryGetUserHomeDir(shell: ShellFacade): ShellArgument.RemotePath?

  abstract fun processProviderSpecificDownloadException(e: Throwable): Boolean

  suspend fun collectLogs(targetDir: Path) {
    for (recent in recentConnectionsManager.recents) {
      val executor = getExecutor(recent.config)
      val homeDir = tryGetUserHomeDir(ShellFacade(executor)) ?: continue
      val localDir = targetDir.resolve(collectorIdForPaths).resolve(recentConnectionsManager.generateConfigName(recent.config))
      try {
        executor.downloadFolder(homeDir / REMOTE_LOGS_PATH, localDir)
      }
      catch (e: Throwable) {
        if (!processProviderSpecificDownloadException(e)) throw e
      }
    }
  }

  companion object {
    const val REMOTE_LOGS_PATH = ".cache/remote-dev/logs"
    val EP = ExtensionPointName<RemoteLogCollectorBase<*>>("com.jetbrains.gateway.remoteLogCollector")
  }
}
