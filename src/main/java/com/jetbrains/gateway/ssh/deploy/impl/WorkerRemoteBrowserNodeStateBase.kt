/*
 * Builds nodes for a remote file browser by listing directories through HighLevelHostAccessor. The
 * root node has one child, the "/" directory. Other nodes list their directory to get children,
 * dropping files when foldersOnly is set. A non-directory node answers null.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserNodeState
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath

abstract class WorkerRemoteBrowserNodeStateBase(val hostAccessor: HighLevelHostAccessor, val isDir: Boolean, val foldersOnly: Boolean)
  : RemoteBrowserNodeState {
  protected suspend fun doGetChildren(path: RemotePath): List<RemoteBrowserNodeState>? = if (!isDir) null
    else hostAccessor.listDirectory(path).filter { it.isDir || !foldersOnly }
      .map { WorkerRemoteBrowserNodeState(path / it.name, hostAccessor, it.isDir, foldersOnly) }
}

class WorkerRemoteBrowserRootState(hostAccessor: HighLevelHostAccessor, foldersOnly: Boolean)
  : WorkerRemoteBrowserNodeStateBase(hostAccessor, true, foldersOnly) {
  override val name = ""
  override val nameOverride = null
  override suspend fun getChildren() =
    listOf(WorkerRemoteBrowserNodeState(RemotePath("/", hostAccessor.pathSeparator), hostAccessor, true, foldersOnly))
}
