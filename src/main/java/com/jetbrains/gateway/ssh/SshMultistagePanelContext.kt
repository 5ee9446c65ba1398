/*
 * Mutable state that the wizard steps fill in as they proceed.
 */
package com.jetbrains.gateway.ssh

import com.intellij.ssh.config.unified.SshConfig

class SshMultistagePanelContext(
  var config: SshConfig? = null,
  var deployData: HostDeployInputs? = null,
  var projectPath: String? = null
)
