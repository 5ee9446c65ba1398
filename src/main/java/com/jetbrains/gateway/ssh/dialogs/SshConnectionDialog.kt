/*
 * Shows a compact dialog that wraps a multistage panel container with a single host-choosing
 * panel. The panel is pre-filled with the given host, user and port. When the wizard finishes, the
 * dialog keeps the resulting SSH config and closes with OK. Going back instead reopens the welcome
 * frame and cancels.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.panels.ChooseHostPanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import javax.swing.Action

class SshConnectionDialog(host: String, user: String, port: Int) : DialogWrapper(null), MultistagePanelDelegate<SshMultistagePanelContext> {
  companion object {
    val LOG = logger<SshConnectionDialog>()
  }

  private val panelContext = SshMultistagePanelContext()
  /**
   * The dialog's disposable ties the panel's resources to the dialog's lifetime.
   */
  private val sshPanel = ChooseHostPanel(disposable)
  private val carousel = MultistagePanelContainer(listOf(sshPanel), panelContext, this)

  /**
   * Set only when the wizard finishes, so read it after the dialog closes with OK.
   */
  var sshConfig: SshConfig? = null

  init {
    // The property initializers above run first, so carousel already exists when init() builds the
    // UI via createCenterPanel.
    init()
    sshPanel.fillConfigData(host, user, port)
  }

  override fun createCenterPanel(): MultistagePanelContainer<SshMultistagePanelContext> = carousel
  override fun createActions(): Array<Action> = emptyArray()
  override fun getStyle(): DialogStyle = DialogStyle.COMPACT

  override fun onMultistagePanelDone(context: SshMultistagePanelContext) {
    LOG.info("Wizard is done. Starting SSH connection flow")
    sshConfig = context.config
    // The dialog still closes with OK here, so callers must handle a null config.
    if (sshConfig == null) {
      LOG.warn("Invariant is broken: SSH config is null")
    }
    doOKAction()
  }

  override fun onMultistagePanelBack(context: SshMultistagePanelContext) {
    WelcomeFrame.showNow()
    doCancelAction()
  }
}
