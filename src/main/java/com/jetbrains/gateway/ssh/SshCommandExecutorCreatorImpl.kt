/*
 * Supplies SSH command executors and picks the SshConfig that a connection link should use.
 * Creating an executor just wraps the given credentials. Config resolution branches on the link
 * parameters. An explicit "ssh" id must match a stored configuration. A real deploy target without
 * an id is rejected. Otherwise the config is matched from the link's connection details or,
 * failing that, taken from a dialog on the EDT.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor
import com.jetbrains.gateway.ssh.util.SshConfigCreationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class SshCommandExecutorCreatorImpl : SshCommandExecutorCreator {
  override fun createCommandExecutor(credentials: RemoteCredentials, allowDialogs: Boolean): HostCommandExecutor =
    SshCommandExecutor(credentials, allowDialogs)

  override suspend fun guessBestSshConfigOrCreateNew(
    parameters: Map<String, String>,
    deployTarget: DeployTargetInfo?
  ): SshConfig {
    val sshId = parameters["ssh"]
    // A deploy target of NoDeploy counts as absent, so such links fall through to the
    // connection-details path below.
    if (sshId != null || (deployTarget != null && deployTarget !is DeployTargetInfo.NoDeploy)) {
      return sshId?.let {
        SshConfigManager.getInstance(null).findConfigById(sshId) ?: run {
          // Before failing, each known config's id and generated name is logged so that a
          // mismatched id can be diagnosed.
          val knownConfigs = SshConfigManager.getInstance(null).getConfigs().joinToString { "Id: ${it.id}, name: ${SshConfigCreationUtil.generateSshConfigName(it.host, it.username, it.port)}" }
          Logger.getInstance(SshMultistagePanelContext::class.java).warn(
            "SSH configuration ID ${sshId} not found. Known configurations: $knownConfigs")
          error("SSH configuration ID ${sshId} not found.")
        }
      }
      ?: error("No ssh specified in link; this type of links is not implemented yet (params: ${parameters.entries.joinToString{"${it.key} = ${it.value}"}})")

    }

    // No ssh id and no deploy target: resolve the config from the link's connection details, asking the user if needed
    val connectionDetails = SshLinkConnectionDetails.fromParams(parameters)
    val foundConfig = SshConfigCreationUtil.findSshConfig(connectionDetails)

    // The dialog runs on the EDT, and a null result from it becomes a CancellationException, so
    // coroutine callers see cancellation rather than an ordinary error.
    return foundConfig ?: withContext(Dispatchers.EDT) {
      SshConfigCreationUtil.getSshConfigFromDialogue(connectionDetails)
    }
    ?: throw CancellationException()
  }
}
