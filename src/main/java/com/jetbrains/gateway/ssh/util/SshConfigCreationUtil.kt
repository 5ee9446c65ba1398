/*
 * Names an SSH config as user@host:port. It also finds an existing config whose host, user and
 * port match a link's details, or asks for one in a dialog, which returns null when cancelled.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.ssh.config.unified.*
import com.jetbrains.gateway.ssh.dialogs.SshConnectionDialog

object SshConfigCreationUtil {
  fun generateSshConfigName(host: String, username: String, port: Int): String = "$username@$host:$port"

  fun findSshConfig(details: SshLinkConnectionDetails): SshConfig? = SshConfigManager.getInstance(null).configs.find {
    it.host == details.host && it.username == details.user && it.port == details.port
  }

  fun getSshConfigFromDialogue(details: SshLinkConnectionDetails): SshConfig? =
    SshConnectionDialog(details.host, details.user, details.port).run { if (showAndGet()) sshConfig else null }
}
