/*
 * Runs file-system queries on a remote host by building shell command lines with quoted paths and
 * parsing what comes back. listDirectory and createPathOnRemote go through run, which turns any
 * nonzero exit code into a RemoteCommandException. pathExists reads the exit code itself, so a
 * missing path gives false instead of throwing. Listed names that end in "/" are marked as
 * directories, and the slash is dropped from the name.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.*

class RemoteCommandException(message: String) : Exception(message)

class RemoteFileInfo(val name: String, val isDir: Boolean)

sealed class HostDeployInputs {
  class WithHostInfo(val executor: HostCommandExecutor) : HostDeployInputs()
}

class HighLevelHostAccessor(val executor: HostCommandExecutor) {
  val pathSeparator = '/'
  suspend fun getHomeDir() = ShellFacade(executor).homeDir()
  // ls -p marks directories with "/"; a broken link fails ls after listing
  suspend fun listDirectory(path: ShellArgument.RemotePath) = run("cd ${path.quoted} && { ls -1ApL || true; }")
    .stdout.lines().filter { it.isNotEmpty() }.map { RemoteFileInfo(it.removeSuffix("/"), it.endsWith("/")) }
  suspend fun pathExists(path: ShellArgument.RemotePath) = executor.executeCommand("test -e ${path.quoted}").exitCode == 0
  suspend fun createPathOnRemote(path: ShellArgument.RemotePath) {
    run("mkdir -p ${path.quoted}")
  }
  /**
   * Example: if a command exits with 1 and stderr "No such file\n", this throws "<command>: No
   * such file".
   */
  private suspend fun run(command: String) = executor.executeCommand(command).also {
    if (it.exitCode != 0) throw RemoteCommandException("$command: ${it.stderr.trim()}")
  }
}
