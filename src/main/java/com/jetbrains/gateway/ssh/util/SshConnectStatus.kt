/*
 * Result of an SSH connection check, with an error message when it fails.
 */
package com.jetbrains.gateway.ssh.util

data class SshConnectStatus(val isSucceeded: Boolean, val errorMessage: String?)
