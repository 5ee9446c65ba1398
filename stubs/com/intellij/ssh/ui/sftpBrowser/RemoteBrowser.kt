// Stand-in for the host: a dialog that browses a remote file tree.
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.*
import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserTreeModel.Companion.Node
import kotlinx.coroutines.runBlocking
import javax.swing.*
import javax.swing.tree.*

interface RemoteBrowserNodeState {
  val name: String
  val nameOverride: String?
  suspend fun getChildren(): List<RemoteBrowserNodeState>?
}

class RemoteBrowserTreeModel {
  companion object {
    class Node(val state: RemoteBrowserNodeState) : DefaultMutableTreeNode(state.nameOverride ?: state.name)
  }
}

interface RemoteBrowserProvider {
  fun isRootVisible(): Boolean
  suspend fun newDirectory(selectionPath: List<Node>, dirName: String)
  fun pathToString(selectionPath: List<Node>): String
  fun pathStringToNames(path: String): List<String>
  fun isUnexpectedException(t: Throwable): Boolean
  fun getRootNode(foldersOnly: Boolean): RemoteBrowserNodeState
}

class RemoteBrowserDialog(
  private val provider: RemoteBrowserProvider, project: Project?, foldersOnly: Boolean, title: String?,
  initialPath: String, multiSelect: Boolean
) : DialogWrapper(project) {
  private val root = Node(provider.getRootNode(foldersOnly))
  private val model = DefaultTreeModel(root, true)
  private val tree = object : JTree(model) {
    override fun fireTreeWillExpand(path: TreePath) {
      (path.lastPathComponent as Node).let { if (it.childCount == 0) load(it) }
      super.fireTreeWillExpand(path)
    }
  }
  private val selected get() = tree.lastSelectedPathComponent as Node?
  var result = ""
    private set

  init {
    title?.let { this.title = it }
    tree.isRootVisible = provider.isRootVisible()
    load(root) // JTree shows the root expanded without expanding it
    var node = root
    for (name in provider.pathStringToNames(initialPath)) {
      tree.expandPath(TreePath(node.path))
      node = node.children().toList().find { (it as Node).state.name == name } as Node? ?: break
    }
    val path = TreePath(node.path)
    tree.expandPath(path)
    tree.selectionPath = path
    init()
    tree.scrollPathToVisible(path)
  }

  override fun createCenterPanel() = Box.createVerticalBox().apply {
    add(JScrollPane(tree))
    add(JButton("New Folder").apply { addActionListener { newFolder() } })
  }

  override fun doOKAction() {
    result = provider.pathToString(path(selected ?: return))
    super.doOKAction()
  }

  private fun newFolder() {
    val node = selected ?: return
    val name = Messages.showInputDialog("Folder name:", "New Folder") ?: return
    guard { provider.newDirectory(path(node), name) } ?: return
    load(node)
    tree.expandPath(TreePath(node.path))
  }

  private fun load(node: Node) {
    val children = guard { node.state.getChildren() }
    node.removeAllChildren()
    children?.forEach { node.add(Node(it)) }
    node.allowsChildren = children != null
    model.nodeStructureChanged(node)
  }

  private fun path(node: Node) = node.path.map { it as Node }

  private fun <T> guard(block: suspend () -> T) = try {
    runBlocking { block() }
  }
  catch (t: Throwable) {
    if (provider.isUnexpectedException(t)) logger<RemoteBrowserDialog>().warn("$t", t)
    Messages.showErrorDialog(t.message ?: "$t", "Remote Browser")
    null
  }
}
