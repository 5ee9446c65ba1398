// Stand-in for the host: the SSH details of a connection link.
package com.intellij.remoteDev.util

class SshLinkConnectionDetails(val host: String, val user: String, val port: Int) {
  companion object {
    fun fromParams(params: Map<String, String>) =
      SshLinkConnectionDetails(params["host"] ?: "", params["user"] ?: "", params["port"]?.toInt() ?: 22)
  }
}
