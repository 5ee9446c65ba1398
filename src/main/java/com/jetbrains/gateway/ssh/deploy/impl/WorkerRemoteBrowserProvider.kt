/*
 * Backs a remote file browser with commands sent through a host accessor. The tree starts from a
 * root state. A selected tree path is mapped back to a remote path through the state of its last
 * node, and that path is used to create folders and to show the selection as text.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserProvider
import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserTreeModel
import com.intellij.util.ExceptionUtil
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.RemoteCommandException
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.util.makeRemotePath
import com.jetbrains.gateway.ssh.util.trimPath

class WorkerRemoteBrowserProvider(val hostAccessor: HighLevelHostAccessor) : RemoteBrowserProvider {

  override fun isRootVisible(): Boolean = false

  /**
   * Only the last node of the selection counts; any node whose state is not a
   * WorkerRemoteBrowserNodeState makes error() throw IllegalStateException.
   */
  private fun remotePath(path: List<RemoteBrowserTreeModel.Companion.Node>): ShellArgument.RemotePath {
    val node = path.last()
    return (node.state as? WorkerRemoteBrowserNodeState
            ?: error("Expected WorkerRemoteBrowserNodeState but found ${node.state.javaClass.name}"))
      .fullPath
  }

  override suspend fun newDirectory(selectionPath: List<RemoteBrowserTreeModel.Companion.Node>, dirName: String) {
    val path = remotePath(selectionPath)
    hostAccessor.createPathOnRemote(path / dirName)
  }

  override fun pathToString(selectionPath: List<RemoteBrowserTreeModel.Companion.Node>): String = trimPath(remotePath(selectionPath).rawValue)

  override fun pathStringToNames(path: String): List<String> {
    val remotePath = makeRemotePath(hostAccessor, path)
    // With separator '/', "/a/b" yields "", "a", "b", so an absolute path starts with an empty
    // name.
    return remotePath.rawValue.split(remotePath.pathSeparator)
  }

  /**
   * Failures caused by a RemoteCommandException anywhere in the cause chain count as expected
   * remote errors, and every other throwable is unexpected.
   */
  override fun isUnexpectedException(t: Throwable): Boolean = !ExceptionUtil.causedBy(t, RemoteCommandException::class.java)

  override fun getRootNode(foldersOnly: Boolean): WorkerRemoteBrowserNodeStateBase =
    WorkerRemoteBrowserRootState(hostAccessor, foldersOnly)
}
