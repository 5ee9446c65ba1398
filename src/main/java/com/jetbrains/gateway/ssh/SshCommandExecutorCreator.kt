/*
 * Declares how to build a HostCommandExecutor from credentials and how to choose or create an
 * SshConfig for given parameters.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.deploy.*

interface SshCommandExecutorCreator {
  fun createCommandExecutor(credentials: RemoteCredentials, allowDialogs: Boolean): HostCommandExecutor

  suspend fun guessBestSshConfigOrCreateNew(parameters: Map<String, String>, deployTarget: DeployTargetInfo?): SshConfig
}
