/*
 * Holds one remote entry of the browser tree: its name is the last non-blank segment of its full
 * path, and it lists children by passing that path to the base class.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserNodeState
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument

class WorkerRemoteBrowserNodeState(
  val fullPath: ShellArgument.RemotePath,
  hostAccessor: HighLevelHostAccessor,
  isDir: Boolean,
  foldersOnly: Boolean
) : WorkerRemoteBrowserNodeStateBase(hostAccessor, isDir, foldersOnly) {
  override val name: String
  override val nameOverride: String?

  init {
    val parts = fullPath.rawValue.split(fullPath.pathSeparator)
    // With separator '/', "/home/user/" splits into "", "home", "user", "", so the trailing blank
    // is skipped and name is "user".
    name = parts.asReversed().firstOrNull { it.isNotBlank() } ?: ""
    nameOverride = if (name == "") {
      // the root path has no non-blank segment, so it is shown as the separator
      fullPath.pathSeparator.toString()
    } else null
  }

  override suspend fun getChildren(): List<RemoteBrowserNodeState>? = doGetChildren(fullPath)
}
