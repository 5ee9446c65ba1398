/*
 * Defines how commands run on a host, plus a wrapper that logs each command line before passing it
 * on. downloadFolder goes straight to the delegate through Kotlin delegation.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.logger
import java.nio.file.Path

class CommandResult(val exitCode: Int, val stdout: String, val stderr: String)

interface HostCommandExecutor {
  /** Runs the words as one shell command line. */
  suspend fun executeCommand(vararg command: String): CommandResult
  suspend fun downloadFolder(remotePath: ShellArgument.RemotePath, localPath: Path)
}

class LoggingHostCommandExecutorWrapper(private val delegate: HostCommandExecutor) : HostCommandExecutor by delegate {
  override suspend fun executeCommand(vararg command: String): CommandResult {
    // The logged line is the words joined with spaces, as the delegate runs them.
    logger<LoggingHostCommandExecutorWrapper>().info("Executing: ${command.joinToString(" ")}")
    return delegate.executeCommand(*command)
  }
}
