/*
 * Wraps remote paths for use in shell command lines, and reads the home directory through the
 * shell.
 */
package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.gateway.ssh.RemoteCommandException

sealed class ShellArgument {
  class RemotePath(val rawValue: String, val pathSeparator: Char) : ShellArgument() {
    /**
     * Example: O'Brien becomes 'O'\''Brien', so the shell reads the quote literally.
     */
    val quoted get() = "'" + rawValue.replace("'", "'\\''") + "'"
    /**
     * Drops one trailing separator first: "/" / "home" gives "/home", and "/a/" / "b" gives
     * "/a/b".
     */
    operator fun div(child: String) = RemotePath(rawValue.removeSuffix("$pathSeparator") + pathSeparator + child, pathSeparator)
    override fun toString() = rawValue
  }
}

class ShellFacade(private val executor: HostCommandExecutor) {
  suspend fun homeDir() = ShellArgument.RemotePath(executor.executeCommand("echo \"\$HOME\"").stdout.trim()
    .ifEmpty { throw RemoteCommandException("No home directory") }, '/')
}
