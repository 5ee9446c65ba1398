// Stand-in for the host: remote credentials.
package com.intellij.remote

enum class AuthType { OPEN_SSH, KEY_PAIR, PASSWORD }

interface RemoteCredentials {
  val host: String
  val port: Int
  val userName: String
  val authType: AuthType
  val privateKeyFile: String?
  val password: String?
  val passphrase: String?
  val isStorePassword: Boolean
  val isStorePassphrase: Boolean
}

class RemoteCredentialsHolder(
  override var host: String = "", override var port: Int = 22, override var userName: String = "",
  override var authType: AuthType = AuthType.OPEN_SSH, override var privateKeyFile: String? = null,
  override var password: String? = null, override var passphrase: String? = null
) : RemoteCredentials {
  override var isStorePassword = false
  override var isStorePassphrase = false
}
