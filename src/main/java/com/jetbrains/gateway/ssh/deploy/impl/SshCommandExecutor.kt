/*
 * Runs commands and copies folders over one SSH session that is opened on first use and reopened
 * when found closed. withSession picks or opens the session while holding a lock on the executor.
 * It runs the blocking work on the IO dispatcher so cancellation can interrupt it. Commands use an
 * exec channel whose output and error are collected in memory, and folders are copied through an
 * SFTP file system.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.*
import com.jetbrains.gateway.ssh.deploy.*
import com.jetbrains.gateway.ssh.openSession
import kotlinx.coroutines.*
import org.apache.sshd.client.channel.ClientChannelEvent.CLOSED
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.sftp.client.SftpClientFactory
import java.io.ByteArrayOutputStream
import java.nio.file.*

class SshCommandExecutor(private val credentials: RemoteCredentials, private val allowDialogs: Boolean = true) : HostCommandExecutor {
  private var session: ClientSession? = null

  private suspend fun <T> withSession(block: (ClientSession) -> T) = runInterruptible(Dispatchers.IO) {
    block(synchronized(this) { session?.takeIf { it.isOpen } ?: openSession(credentials, allowDialogs).also { session = it } })
  }

  override suspend fun executeCommand(vararg command: String) = withSession { session ->
    val out = ByteArrayOutputStream()
    val err = ByteArrayOutputStream()
    session.createExecChannel(command.joinToString(" ")).use {
      it.out = out
      it.err = err
      it.open().verify(30_000)
      // Waits for the channel to close so both streams are complete before they are read.
      it.waitFor(setOf(CLOSED), 0)
      // A missing exit status is reported as -1.
      CommandResult(it.exitStatus ?: -1, out.toString(Charsets.UTF_8), err.toString(Charsets.UTF_8))
    }
  }

  override suspend fun downloadFolder(remotePath: ShellArgument.RemotePath, localPath: Path) = withSession { session ->
    SftpClientFactory.instance().createSftpFileSystem(session).use { fs ->
      val root = fs.getPath("$remotePath")
      try {
        Files.walk(root).forEach {
          val target = localPath.resolve("${root.relativize(it)}")
          // The walk visits parents before children, so each directory exists before its files are
          // copied; existing local files are overwritten.
          if (Files.isDirectory(it)) Files.createDirectories(target) else Files.copy(it, target, StandardCopyOption.REPLACE_EXISTING)
        }
      }
      catch (e: NoSuchFileException) {
        throw SftpChannelNoSuchFileException("No $remotePath")
      }
    }
  }
}
