/*
 * Checks that an SSH config can connect and shows failures in an error dialog.
 * proceedAfterConnection tests the host by asking it for its home directory through the context's
 * executor.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.Messages
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.ExceptionUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.*
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.gateway.ssh.util.*
import kotlinx.coroutines.*

object SshAuthenticationUi {
  // While authentication is refused, asks for a password or passphrase and tries again
  suspend fun checkConnectionAndAuthenticate(config: SshConfig): SshConnectStatus {
    var status = SshConnectionCheckUtil.checkSshConnectionUnderModalProgress(config.copyToCredentials())
    // Refusal is recognized by comparing the message with the credentials-error text; any other
    // failure ends the loop.
    while (!status.isSucceeded && status.errorMessage == GatewayBundle.message("ssh.credentials.error")) {
      // Cancelling the prompt returns null and stops retrying, keeping the last failed status.
      val secret = withContext(Dispatchers.EDT) { GatewaySshPasswordPrompt()(config.copyToCredentials()) } ?: break
      // Stored on the config itself, so the next copyToCredentials carries the new secret.
      if (config.authType == AuthType.KEY_PAIR) config.passphrase = secret else config.password = secret
      status = SshConnectionCheckUtil.checkSshConnectionUnderModalProgress(config.copyToCredentials())
    }
    if (!status.isSucceeded) showError(status.errorMessage)
    return status
  }
}

private suspend fun showError(message: String?) = withContext(Dispatchers.EDT) {
  Messages.showErrorDialog(message, GatewayBundle.message("ssh.connection.error.title"))
}

// False, with the error shown, when the host can't be reached through the context's executor
suspend fun proceedAfterConnection(@Suppress("UNUSED_PARAMETER") panel: ChooseHostPanel, context: SshMultistagePanelContext): Boolean {
  val executor = (context.deployData as? HostDeployInputs.WithHostInfo)?.executor ?: return false
  return try {
    HighLevelHostAccessor(executor).getHomeDir()
    true
  }
  catch (e: Exception) {
    // Shows the root cause's message rather than the outer exception's.
    showError(ExceptionUtil.getRootCause(e).message)
    false
  }
}
