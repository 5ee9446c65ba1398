/*
 * A wizard step where the user either picks a saved SSH config or types a new one, and the
 * connection is checked before the wizard moves on. The combo box lists a placeholder config
 * first, followed by the configs from SshConfigManager. Choosing an item copies its fields into
 * observable properties bound to the form, and each property writes its changes back into the
 * config that editSshConfig holds. The fields can be edited only while the placeholder is
 * selected. Going forward validates the fields, registers the placeholder as a new config if
 * needed, authenticates, fills the shared context, and may continue the flow on an IO dispatcher.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.BindUtil
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.SshUIUtil
import com.intellij.ssh.ui.unified.SshConfigConfigurable
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.util.PlatformUtils
import com.intellij.util.application
import com.intellij.util.ui.JBFont
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.SshLocalRecentConnectionsManager
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.welcomeScreen.ConnectionInputPanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.swing.BorderFactory
import javax.swing.JComponent

class ChooseHostPanel(private val disposable: Disposable)
  : MultistagePanel<SshMultistagePanelContext>, ConnectionInputPanel {
  /**
   * Goes up each time a saved config is chosen. Choosing the placeholder raises it only once it is
   * already non-zero, so it stays 0 until the first saved config is chosen.
   */
  var connectionChangedCounter = 0


  /**
   * Stands for "new connection" at the head of the combo list, with port 22 and OpenSSH auth as
   * defaults.
   */
  internal val placeholderSshConfig = SshConfig(true).apply {
    port = 22
    authType = AuthType.OPEN_SSH
  }
  /**
   * Seeded with the placeholder followed by the managed configs, and rebuilt by
   * updateComboboxAndButtons.
   */
  private var hostPickerModel: CollectionComboBoxModel<SshConfig> = CollectionComboBoxModel(getAvailableSshConfigs())
  private val propertyGraph = PropertyGraph()
  var newConnection = false


  /**
   * When true, registerConfig passes null for the password and passphrase. Nothing here sets it to
   * false.
   */
  private var savePassOnlyInMemory = true

  private var usernameValidator: ComponentValidator? = null
  private var hostValidator: ComponentValidator? = null
  private lateinit var privateKeyTextField: TextFieldWithBrowseButton

  /**
   * Starts true, so the form opens editable with the placeholder.
   */
  private val editModeProperty = AtomicBooleanProperty(true)
  /**
   * Exposes editModeProperty to the UI DSL's visibleIf/enabledIf, re-reading the property on every
   * change.
   */
  private val editModeEnabledPredicate = object : ComponentPredicate() {
    override fun addListener(listener: (Boolean) -> Unit) {
      editModeProperty.afterChange { listener(editModeProperty.get()) }
    }

    override fun invoke(): Boolean = editModeProperty.get()
  }

  /**
   * Lazily resolves to the placeholder, and nothing in this class reassigns it, so the property
   * write-backs below all land in the placeholder.
   */
  internal val editSshConfig: GraphProperty<SshConfig> = propertyGraph.lazyProperty { placeholderSshConfig }

  /**
   * Reads its initial value from the edited config and writes each change back trimmed. Typing "
   * root " stores "root" in the config.
   */
  private val usernameProperty = propertyGraph.lazyProperty { editSshConfig.get().username }
    .apply { afterChange { editSshConfig.get().username = it.trim() } }

  private val hostProperty = propertyGraph.lazyProperty { editSshConfig.get().host }
    .apply { afterChange { editSshConfig.get().host = it.trim() } }

  private val portProperty = propertyGraph.lazyProperty { editSshConfig.get().port }
    .apply { afterChange { editSshConfig.get().port = it } }

  private val keyPathProperty = propertyGraph.lazyProperty { editSshConfig.get().keyPath }
    .apply { afterChange { editSshConfig.get().keyPath = it } }

  /**
   * True when the config uses key-pair auth.
   */
  private val keyTypeProperty = propertyGraph.lazyProperty { editSshConfig.get().authType == AuthType.KEY_PAIR }
    .apply {
      afterChange {
        // Checking sets KEY_PAIR. Unchecking reverts to OPEN_SSH only when the current type is
        // KEY_PAIR, so any other auth type is left as it was.
        when {
          it -> editSshConfig.get().authType = AuthType.KEY_PAIR
          editSshConfig.get().authType == AuthType.KEY_PAIR -> editSshConfig.get().authType = AuthType.OPEN_SSH
        }
      }
    }

  private val panel = panel {
    row {
      label(GatewayBundle.message("ssh.connect.title")).applyToComponent {
        font = JBFont.h3().asBold()
      }
    }.bottomGap(BottomGap.SMALL)

    row {
      icon(AllIcons.General.Information).align(AlignY.TOP).gap(RightGap.SMALL)
      comment(GatewayBundle.message("ssh.ensure.linux.server", GatewayBundle.message("toolbox.remdev.info.link.address")))
    }.visibleIf(editModeEnabledPredicate).bottomGap(BottomGap.SMALL)

    row(GatewayBundle.message("ssh.connection")) {
      comboBox(hostPickerModel, HostPickerRenderer(this@ChooseHostPanel))
        .applyToComponent { propertyGraph.afterPropagation(::updateUI) }.align(AlignX.FILL).resizableColumn().applyToComponent {
          isOpaque = false
          // Fires when the selection changes. A saved config locks the fields, while the
          // placeholder marks a new connection and unlocks them. Either way the form is then
          // refilled from the selection.
          addActionListener {
            val selected = hostPickerModel.selected
            if (selected != placeholderSshConfig) {
              newConnection = false
              connectionChangedCounter++
              editModeProperty.set(false)
            }
            else {
              newConnection = true
              if (connectionChangedCounter != 0) {
                connectionChangedCounter++
              }
              editModeProperty.set(true)
            }
            updateUiFromSelectedConfig()
          }
        }
      actionButton(this@ChooseHostPanel.createOpenSettingsAction())
    }.bottomGap(BottomGap.MEDIUM).layout(RowLayout.LABEL_ALIGNED)

    row(GatewayBundle.message("ssh.username")) {
      textField()
        .bindText(usernameProperty)
        .applyToComponent { isOpaque = false }
        .align(AlignX.FILL)
        .resizableColumn()
        .enabledIf(editModeEnabledPredicate)
        .applyToComponent {
          // Flags empty text. The message appears once onGoingToLeave calls revalidate.
          usernameValidator = ComponentValidator(disposable).withValidator {
            if (text.isEmpty())
              ValidationInfo(GatewayBundle.message("ssh.specify.username"), this)
            else
              null
          }.installOn(this)
        }
      cell()
    }.layout(RowLayout.PARENT_GRID)

    row(GatewayBundle.message("ssh.host")) {
      textField()
        .bindText(hostProperty)
        .applyToComponent { isOpaque = false }
        .align(AlignX.FILL)
        .resizableColumn()
        .applyToComponent {
          // Same empty check as the username validator, applied to the host field.
          hostValidator = ComponentValidator(disposable).withValidator {
            if (text.isEmpty())
              ValidationInfo(GatewayBundle.message("ssh.specify.host"), this)
            else
              null
          }.installOn(this)
        }.enabledIf(editModeEnabledPredicate)

      // Starts at "22" to match the placeholder's default port.
      intTextField()
        .bindIntText(portProperty)
        .applyToComponent { isOpaque = false;text = "22" }
        .label(GatewayBundle.message("ssh.port"))
        .columns(10)
        .enabledIf(editModeEnabledPredicate)
    }.bottomGap(BottomGap.MEDIUM).layout(RowLayout.PARENT_GRID)

    row {
      // Sets the auth type and key path directly on the edited config. Unchecking clears the key
      // path to null, while checking copies whatever the key field currently holds.
      val privateKeyCheckbox = checkBox(GatewayBundle.message("ssh.specify.private.key"))
        .applyToComponent { isOpaque = false }
        .actionListener { _, component ->
          editSshConfig.get().apply {
            authType = if (component.isSelected) AuthType.KEY_PAIR else AuthType.OPEN_SSH
            keyPath = if (component.isSelected) privateKeyTextField.textField.text else null
          }
        }
        .bindSelected(keyTypeProperty)
        .enabledIf(editModeEnabledPredicate)

      // Offers a private-key file chooser, reacts to text edits, and binds its text two-way to
      // keyPathProperty. The field is visible only while the checkbox is selected.
      privateKeyTextField = TextFieldWithBrowseButton().apply {
        addActionListener(SshUIUtil.createBrowseListenerForPrivateKey(this))
        textField.document.addDocumentListener(PrivateKeyDocumentListener(this@ChooseHostPanel, this))
        textField.isOpaque = false
        isOpaque = false
        BindUtil.bind(textField, keyPathProperty)
      }
      cell(privateKeyTextField).visibleIf(privateKeyCheckbox.selected).align(AlignX.FILL).resizableColumn().enabledIf(editModeEnabledPredicate)
    }
  }.apply {
    isOpaque = false
    // Insets are 20 top, 24 left, 5 bottom and 24 right.
    border = BorderFactory.createEmptyBorder(20, 24, 5, 24)
    registerValidators(disposable)
  }

  /**
   * Does nothing until init supplies the wizard's callback.
   */
  private var canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit = { _, _ -> }


  /**
   * Pushes the selected config into the form properties, which also overwrites the placeholder's
   * fields through their write-backs. With no selection it logs a warning and leaves the form
   * unchanged.
   */
  private fun updateUiFromSelectedConfig() {
    val selectedConfig = hostPickerModel.selected
    if (selectedConfig == null) {
      logger.warn("Unable to get Ssh Config value from combo box on Choose Host panel")
      return
    }
    usernameProperty.set(selectedConfig.username)
    hostProperty.set(selectedConfig.host)
    portProperty.set(selectedConfig.port)
    keyTypeProperty.set(selectedConfig.authType == AuthType.KEY_PAIR)
    keyPathProperty.set(selectedConfig.keyPath)
  }

  /**
   * Keeps the callback and applies the panel's bindings, writing component values into their
   * properties.
   */
  override fun init(context: SshMultistagePanelContext, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit) {
    this.canGoBackAndForthConsumer = canGoBackAndForthConsumer
    panel.apply()
  }

  /**
   * Switches to the placeholder and resets the form from it, then overrides only the user, host
   * and port. The key settings keep whatever the placeholder already holds.
   */
  fun fillConfigData(host: String, user: String, port: Int) {
    selectSshConfig(placeholderSshConfig)
    updateUiFromSelectedConfig()
    usernameProperty.set(user)
    hostProperty.set(host)
    portProperty.set(port)
  }

  override fun getComponent(context: SshMultistagePanelContext): JComponent = panel

  override fun shouldSkip(context: SshMultistagePanelContext, isForward: Boolean): Boolean = false

  /**
   * Going back is always allowed and only recorded in usage statistics.
   */
  override suspend fun onGoingToLeave(context: SshMultistagePanelContext, isForward: Boolean): Boolean {
    if (!isForward) {
      GatewayUsagesCollector.onLeavingPanelClick(this.javaClass)
      return true
    }

    // Shows any empty-field errors right away, and the listeners below keep re-checking on later
    // edits.
    usernameValidator?.revalidate()
    hostValidator?.revalidate()

    usernameProperty.afterChange { usernameValidator?.revalidate() }
    hostProperty.afterChange { hostValidator?.revalidate() }

    // Both validators must report no error before any connection is attempted. Otherwise the step
    // stays put.
    val (connectionResult, sshConfig) = if (hostValidator?.validationInfo == null && usernameValidator?.validationInfo == null) {
      val selectedSshConfig = hostPickerModel.selected ?: return false
      // A config that is already managed is reused. The placeholder is registered first, so the
      // connection check runs against a managed copy.
      val sshConfig: SshConfig = if (SshConfigManager.getInstance(null).configs.contains(selectedSshConfig)) {
        selectedSshConfig
      }
      else registerConfig(selectedSshConfig)
      SshAuthenticationUi.checkConnectionAndAuthenticate(sshConfig) to sshConfig
    }
    else {
      logger.info(
        "Choose host panel validation errors.\n" +
        "Host: ${hostValidator?.validationInfo?.message}\n" +
        "Username: ${usernameValidator?.validationInfo}"
      )
      return false
    }

    when {
      // On success the list is reloaded and the new or reused config is reselected, then the
      // context gets the config and a logging SSH executor for deployment.
      connectionResult.isSucceeded -> {
        updateComboboxAndButtons()
        selectSshConfig(sshConfig)
        context.config = sshConfig
        context.deployData = HostDeployInputs.WithHostInfo(LoggingHostCommandExecutorWrapper(SshCommandExecutor(sshConfig.copyToCredentials())))
        // With this registry flag outside Gateway, the step ends here. Otherwise
        // proceedAfterConnection runs on the IO dispatcher, carrying the current modality so UI it
        // triggers can show under the wizard.
        return if (Registry.`is`("gateway.ssh.deploy.non.project.mode") && !PlatformUtils.isGateway()) {
          true
        }
        else
          withContext(Dispatchers.IO + ModalityState.current().asContextElement()) {
            proceedAfterConnection(this@ChooseHostPanel, context)
          }
      }
      else -> return false
    }
  }

  /**
   * Registers the config through the manager, with the port as a string. The store flags from the
   * credentials are passed even when the secrets themselves are withheld as null.
   */
  private fun registerConfig(sshConfig: SshConfig): SshConfig {
    val credentials = sshConfig.copyToCredentials()
    return SshConfigManager
      .getInstance(null)
      .register(
        false,
        sshConfig.host,
        sshConfig.port.toString(),
        sshConfig.username,
        sshConfig.authType,
        if (savePassOnlyInMemory) null else credentials.password,
        if (savePassOnlyInMemory) null else credentials.passphrase,
        credentials.isStorePassword,
        credentials.isStorePassphrase,
        sshConfig.keyPath,
        null
      )
  }

  /**
   * Reselects the config already stored in the context, for example when returning to this step.
   */
  override fun onEnter(context: SshMultistagePanelContext, isForward: Boolean) {
    context.config?.let { selectSshConfig(it) }
  }

  /**
   * Rebuilds the list and, if something was selected, reselects the item with the same id. If none
   * matches, the placeholder is selected.
   */
  private fun updateComboboxAndButtons() {
    hostPickerModel.removeAll()
    hostPickerModel.add(getAvailableSshConfigs())
    if (hostPickerModel.selected != null) {
      val selectedValue = hostPickerModel.items.find { it.id == hostPickerModel.selected?.id } ?: placeholderSshConfig
      hostPickerModel.selectedItem = selectedValue
    }
    val recents = SshLocalRecentConnectionsManager.getInstance().recents
    // Prefers the most recent connection's config, if it has projects, over the placeholder.
    if (recents.isNotEmpty() && recents.last().projects.isNotEmpty() && hostPickerModel.selectedItem == placeholderSshConfig) {
      hostPickerModel.selectedItem = recents.last().config
    }
    updateUiFromSelectedConfig()
    hostPickerModel.allContentsChanged()
    // Enables both the back and forward buttons.
    canGoBackAndForthConsumer(true, true)
  }

  private fun getAvailableSshConfigs(): List<SshConfig> {
    // The placeholder is always the first entry.
    return arrayListOf(placeholderSshConfig).apply {
      addAll(SshConfigManager.getInstance(null).configs)
    }
  }

  /**
   * Any Throwable raised while changing the selection, including one from its listeners, is
   * swallowed.
   */
  private fun selectSshConfig(sshConfig: SshConfig) {
    try {
      hostPickerModel.selectedItem = sshConfig
    }
    catch (e: Throwable) {
    }
  }

  override fun backButtonText(): String = GatewayBundle.message("ssh.back")

  override fun forwardButtonText(): String = GatewayBundle.message("ssh.check.and.continue")

  companion object {
    private val logger = Logger.getInstance(ChooseHostPanel::class.java)
  }

  /**
   * Opens the SSH configurations settings for the default project and waits for them to close,
   * then rebuilds the list so added or removed configs show up.
   */
  private fun createOpenSettingsAction() = object : DumbAwareAction(GatewayBundle.message("ssh.open.settings"),
                                                                    GatewayBundle.message("ssh.open.settings.window"),
                                                                    AllIcons.Actions.InlayGear) {
    override fun actionPerformed(e: AnActionEvent) {
      GatewayUsagesCollector.openSettingsClick()
      application.invokeAndWait {
        with(ProjectManager.getInstance().defaultProject) {
          ShowSettingsUtil.getInstance().editConfigurable(this, SshConfigConfigurable.Main(this))
        }
      }
      updateComboboxAndButtons()
    }
  }
}
