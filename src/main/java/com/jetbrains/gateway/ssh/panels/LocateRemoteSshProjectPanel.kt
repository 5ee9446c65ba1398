/*
 * Lets the user pick a project folder on an SSH host and open a terminal to that host, as the SSH
 * form of the shared locate-project panel. onEnter must run first, since it stores the context's
 * SSH config that the terminal link later uses. Browsing runs a background coroutine tied to the
 * panel's disposable: it reads the home directory from the host, shows the remote browser on the
 * UI thread, then posts the chosen path back to the text field on the UI thread.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.Messages
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserDialog
import com.intellij.ui.TextFieldWithAutoCompletionWithBrowseButton
import com.intellij.ui.dsl.builder.Cell
import com.intellij.util.application
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.TerminalFacade
import com.jetbrains.gateway.ssh.deploy.impl.WorkerRemoteBrowserProvider
import com.jetbrains.gateway.ssh.util.makeRemotePath
import com.jetbrains.gateway.statistics.GatewayUsagesCollector

class LocateRemoteSshProjectPanel(disposable: Disposable) : LocateRemoteProjectPanel<SshMultistagePanelContext>(disposable) {

  /**
   * Set only in onEnter; if the terminal link is clicked before the panel is entered, reading it
   * throws.
   */
  private lateinit var sshConfig: SshConfig

  override val supportsTerminal: Boolean = true

  override fun extractName(context: SshMultistagePanelContext): String? {
    return context.config?.name
  }

  override fun onEnter(context: SshMultistagePanelContext, isForward: Boolean) {
    // Throws IllegalArgumentException when the context has no config, so the parent's onEnter is
    // never reached in that case.
    requireNotNull(context.config) { "SSH Config is not defined." }.also {
      sshConfig = it
    }
    super<LocateRemoteProjectPanel>.onEnter(context, isForward)
  }

  override fun setRemotePathTextFieldLater(textField: TextFieldWithAutoCompletionWithBrowseButton, foldersOnly: Boolean, validator: ComponentValidator) {
    // Opens the remote browser starting at the host's home directory; returns "" when cancelled
    suspend fun getPathWithBrowseDialog(): String {
      // Queried from the host inside the coroutine, off the UI thread, before any dialog is shown.
      val homeDir = hostAccessor.getHomeDir()

      // The dialog has to run on the UI thread; ModalityState.any() lets it show even while
      // another modal dialog is open.
      return invokeAndWaitIfNeeded(ModalityState.any()) {
        val dialog = RemoteBrowserDialog(WorkerRemoteBrowserProvider(hostAccessor), null, foldersOnly, null, homeDir.rawValue, false)
        if (dialog.showAndGet()) {
          val selectedPath = dialog.result
          hostAccessor.makeRemotePath(selectedPath).rawValue
        } else {
          ""
        }
      }
    }

    // The coroutine's lifetime ends when the disposable is disposed.
    disposable.createLifetime().launchBackground {
      try {
        val resultPath = getPathWithBrowseDialog()
        // A cancelled dialog returns "", so the field keeps its old text.
        if (resultPath.isNotBlank()) {
          application.invokeLater({
            // Clears any earlier validation message before the new path goes in.
            validator.updateInfo(null)
            textField.text = resultPath
          }, ModalityState.any())
        }
      }
      catch (ex: Exception) {
        // Any failure, including the home-directory lookup, ends up as this fixed warning, without
        // the exception's details.
        application.invokeLater {
          Messages.showWarningDialog(GatewayBundle.message("ssh.deploy.remote.browser.warning.message"),
                                     GatewayBundle.message("ssh.deploy.remote.browser.warning.title"))
        }
      }
    }
  }

  override fun Cell<TextFieldWithAutoCompletionWithBrowseButton>.decorateWithTerminalLink(): Cell<TextFieldWithAutoCompletionWithBrowseButton> {
    return if (TerminalFacade.getInstance().isTerminalSupported())
      comment(GatewayBundle.message("ssh.use.terminal.link")) {
        GatewayUsagesCollector.onOpenSshTerminalClick()
        // Opens the terminal with the config stored by onEnter, using its name as the title.
        TerminalFacade.getInstance().showDialog(sshConfig, sshConfig.name)
      }
    else
      comment(GatewayBundle.message("ssh.use.terminal.text"))
  }

}
