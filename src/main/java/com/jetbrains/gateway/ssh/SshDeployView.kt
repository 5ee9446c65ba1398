/*
 * Shows the SSH connection wizard: host selection, then project location, with both steps sharing
 * one context. Finishing records the chosen config and project as recent, then shows the welcome
 * frame; going back only shows the frame.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.Disposable
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.ssh.panels.*
import com.jetbrains.gateway.welcomeScreen.*

class SshDeployView(disposable: Disposable, context: SshMultistagePanelContext = SshMultistagePanelContext())
  : GatewayConnectorView, MultistagePanelDelegate<SshMultistagePanelContext> {

  override val component = MultistagePanelContainer(
    listOf(ChooseHostPanel(disposable), LocateRemoteSshProjectPanel(disposable)), context, this)

  override fun onMultistagePanelDone(context: SshMultistagePanelContext) {
    // Both context fields must be set by now, or !! throws.
    SshLocalRecentConnectionsManager.getInstance().addRecent(context.config!!, context.projectPath!!)
    WelcomeFrame.showNow()
  }

  override fun onMultistagePanelBack(context: SshMultistagePanelContext) = WelcomeFrame.showNow()
}
