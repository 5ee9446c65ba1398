/*
 * Provides the wizard step where the user enters a project directory on the remote host, leaving
 * the title, terminal link and path completion to subclasses. init creates the panel, so it must
 * run before getComponent. onEnter builds the host accessor from the context's deploy inputs and
 * must run before leaving forward. onGoingToLeave checks the path only when moving forward. It
 * stores the path only when it exists on the host, otherwise it shows a validation message.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.*
import com.intellij.ui.TextFieldWithAutoCompletionWithBrowseButton
import com.intellij.ui.dsl.builder.*
import com.intellij.util.ui.JBFont
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.*
import com.jetbrains.gateway.ssh.util.*
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import kotlinx.coroutines.*
import javax.swing.*

abstract class LocateRemoteProjectPanel<T : SshMultistagePanelContext>(protected val disposable: Disposable) : MultistagePanel<T> {
  protected lateinit var hostAccessor: HighLevelHostAccessor
  private val titleLabel = JLabel()
  private val pathField = TextFieldWithAutoCompletionWithBrowseButton()
  private val validator = ComponentValidator(disposable).installOn(pathField)
  private lateinit var panel: DialogPanel

  abstract val supportsTerminal: Boolean

  abstract fun extractName(context: T): String?

  abstract fun setRemotePathTextFieldLater(textField: TextFieldWithAutoCompletionWithBrowseButton, foldersOnly: Boolean, validator: ComponentValidator)

  abstract fun Cell<TextFieldWithAutoCompletionWithBrowseButton>.decorateWithTerminalLink(): Cell<TextFieldWithAutoCompletionWithBrowseButton>

  override fun init(context: T, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit) {
    // Completion for the field is set up again each time its action fires, limited to folders.
    pathField.addActionListener { setRemotePathTextFieldLater(pathField, true, validator) }
    panel = panel {
      row { cell(titleLabel).applyToComponent { font = JBFont.h3().asBold() } }
      row(GatewayBundle.message("ssh.project.directory")) {
        cell(pathField).align(AlignX.FILL).resizableColumn().let { if (supportsTerminal) it.decorateWithTerminalLink() else it }
      }
    }.apply { border = BorderFactory.createEmptyBorder(20, 24, 5, 24) }
  }

  override fun onEnter(context: T, isForward: Boolean) {
    // The earlier step must have stored WithHostInfo inputs; other inputs throw here.
    hostAccessor = HighLevelHostAccessor((context.deployData as HostDeployInputs.WithHostInfo).executor)
    titleLabel.text = extractName(context)
    context.projectPath?.let { pathField.text = it }
  }

  override fun getComponent(context: T): JComponent = panel

  override fun shouldSkip(context: T, isForward: Boolean) = false

  override suspend fun onGoingToLeave(context: T, isForward: Boolean): Boolean {
    if (!isForward) return true
    // Example: " /srv/app/ " becomes "/srv/app"; a blank entry becomes empty and is refused
    // without contacting the host.
    val path = trimPath(pathField.text)
    val error = when {
      path.isEmpty() -> "ssh.project.directory.empty"
      // The existence check is a remote test -e, run off the EDT.
      !withContext(Dispatchers.IO) { hostAccessor.pathExists(hostAccessor.makeRemotePath(path)) } -> "ssh.project.directory.missing"
      else -> null
    }
    validator.updateInfo(error?.let { ValidationInfo(GatewayBundle.message(it), pathField) })
    if (error == null) context.projectPath = path
    return error == null
  }

  override fun backButtonText(): String = GatewayBundle.message("ssh.back")

  override fun forwardButtonText(): String = GatewayBundle.message("ssh.project.finish")
}
