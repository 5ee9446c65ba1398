/*
 * Builds remote paths from user-typed text after normalizing it.
 */
package com.jetbrains.gateway.ssh.util

import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument

fun makeRemotePath(accessor: HighLevelHostAccessor, path: String) = ShellArgument.RemotePath(trimPath(path), accessor.pathSeparator)

@JvmName("makeRemotePathOf")
fun HighLevelHostAccessor.makeRemotePath(path: String) = makeRemotePath(this, path)

/**
 * Trims spaces and trailing slashes but keeps a lone root: " /a/b// " gives "/a/b", "///" gives
 * "/".
 */
fun trimPath(path: String) = path.trim().let { if (it.length > 1) it.trimEnd('/').ifEmpty { "/" } else it }
