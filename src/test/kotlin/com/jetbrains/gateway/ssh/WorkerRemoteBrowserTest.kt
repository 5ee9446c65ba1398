/*
 * Checks the worker remote browser over an SSH command executor on the test server, whose shell
 * sees the local disk. It covers listing, folders-only listing, the root node, creating a folder
 * and converting paths to names.
 */
package com.jetbrains.gateway.ssh

import com.intellij.ssh.ui.sftpBrowser.RemoteBrowserTreeModel.Companion.Node
import com.jetbrains.gateway.ssh.deploy.impl.*
import com.jetbrains.gateway.ssh.util.makeRemotePath
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.*
import org.junit.jupiter.api.io.TempDir
import java.nio.file.*

class WorkerRemoteBrowserTest {
  @Test
  fun browses(@TempDir dir: Path) = runBlocking {
    Files.createDirectories(dir.resolve("b d"))
    Files.createFile(dir.resolve("a"))
    TestSshServer().use { server ->
      val p = WorkerRemoteBrowserProvider(HighLevelHostAccessor(SshCommandExecutor(server.credentials(), false)))
      val host = p.hostAccessor
      val path = host.makeRemotePath("$dir/ ")
      for (f in listOf(false, true))
        // With the last flag false, both entries come back in name order; with true, only the
        // folder is left.
        assertEquals(listOf("a", "b d").drop(if (f) 1 else 0), WorkerRemoteBrowserNodeState(path, host, true, f).getChildren()!!.map { it.name })
      assertEquals("/", p.getRootNode(true).getChildren()!!.single().nameOverride)
      val selection = listOf(Node(WorkerRemoteBrowserNodeState(path / "b d", host, true, true)))
      p.newDirectory(selection, "n")
      assertTrue(Files.isDirectory(dir.resolve("b d/n")))
      assertEquals("$dir/b d", p.pathToString(selection))
      // For example, /tmp/x/ gives the names "", "tmp", "x", with the root's empty name first.
      assertEquals(listOf("") + "$dir".drop(1).split('/'), p.pathStringToNames("$dir/"))
    }
  }
}
