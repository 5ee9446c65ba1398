/*
 * Checks whether SSH credentials can open a connection and turns the outcome into an
 * SshConnectStatus, reporting the start and the result to usage statistics. A true result gives
 * success, a false result gives the credentials error message, and runtime or timeout exceptions
 * give their root cause's message. Cancellation is rethrown instead of becoming a status. The
 * suspend variant moves to the EDT with the caller's modality, shows a modal progress, records
 * cancellation, and runs the same check with dialogs turned off.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.intellij.openapi.rd.util.subscribeOnCancel
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.util.ExceptionUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.internal.GatewayCoreRegistry
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import java.time.Duration
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SshConnectionCheckUtil {
  private val logger = Logger.getInstance(SshConnectionCheckUtil::class.java)

  fun checkSshConnection(credentials: RemoteCredentials, allowDialogs: Boolean = true): SshConnectStatus {
    val timeoutRegistryValue = GatewayCoreRegistry.sshConnectionCheckTimeout
    // The registry value is read as seconds, so a value of 10 gives a 10-second limit for the
    // whole check.
    val timeout = Duration.ofSeconds(timeoutRegistryValue)
    logger.info("sshConnectionCheckTimeout=${timeoutRegistryValue}s")
    val startedActivity = GatewayUsagesCollector.onCheckConnectionStarted()
    val status = try {
      // Passing the current thread's progress indicator lets a cancel from the progress UI end the
      // check.
      val isSucceeded = RemoteCredentialsUtil.checkConnection(credentials, timeout,
                                                              ProgressManager.getInstance().progressIndicator, GatewaySshPasswordPrompt(), allowDialogs)
      when {
        isSucceeded -> SshConnectStatus(true, null)
        else -> SshConnectStatus(false, GatewayBundle.message("ssh.credentials.error"))
      }
    }
    catch (t: ProcessCanceledException) {
      // Cancellation must keep propagating, so it is not turned into a failed status; the finished
      // statistics event is then skipped too.
      throw t
    }
    catch (t: RuntimeException) {
      // Only the root cause's message is kept, and it may be null.
      SshConnectStatus(false, ExceptionUtil.getRootCause(t).message)
    }
    catch (t: TimeoutException) {
      SshConnectStatus(false, ExceptionUtil.getRootCause(t).message)
    }
    // This is reached only when no exception escaped.
    GatewayUsagesCollector.onCheckConnectionFinished(startedActivity, status.isSucceeded)
    return status
  }


  suspend fun checkSshConnectionUnderModalProgress(credentials: RemoteCredentials): SshConnectStatus {
    return withContext(Dispatchers.EDT + ModalityState.current().asContextElement()) {
      withModalProgressContext(GatewayBundle.message("ssh.deploy.checkingConnection.title")) {
        (indicator as? ProgressIndicatorEx)?.subscribeOnCancel {
          GatewayUsagesCollector.onCheckSshConnectionCanceled()
        }
        // Dialogs are turned off here because the check runs inside a modal progress.
        checkSshConnection(credentials, allowDialogs = false)
      }
    }
  }

}
