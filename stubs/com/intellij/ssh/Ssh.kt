// Stand-in for the host: SSH sessions through MINA SSHD.
package com.intellij.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remote.AuthType.*
import com.intellij.remote.RemoteCredentials
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.common.SshConstants.SSH2_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE
import org.apache.sshd.common.config.keys.FilePasswordProvider
import org.apache.sshd.common.keyprovider.*
import java.net.*
import java.nio.file.Path
import java.time.Duration
import java.util.concurrent.TimeoutException

open class SshException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

class SftpChannelNoSuchFileException(message: String) : SshException(message)

private val client by lazy {
  SshClient.setUpDefaultClient().apply {
    // Every host key is accepted; the platform checks it against known hosts and asks the user
    // about unknown ones.
    serverKeyVerifier = AcceptAllServerKeyVerifier.INSTANCE
    keyIdentityProvider = KeyIdentityProvider.EMPTY_KEYS_PROVIDER
    start()
  }
}

fun openSshSession(
  credentials: RemoteCredentials, prompt: ((RemoteCredentials) -> String?)? = null, timeout: Duration = Duration.ofSeconds(30)
): ClientSession? {
  val keyPair = credentials.authType == KEY_PAIR
  var answer: String? = null
  while (true) {
    val end = System.nanoTime() + timeout.toNanos()
    fun left() = Duration.ofNanos(maxOf(1_000_000, end - System.nanoTime()))
    val address = try {
      InetSocketAddress(InetAddress.getByName(credentials.host), credentials.port)
    }
    catch (e: UnknownHostException) {
      throw SshException(e.message, e)
    }
    val future = client.connect(credentials.userName, address)
    if (!future.await(left())) throw TimeoutException("Connecting to ${credentials.host} timed out").also { future.cancel() }
    future.exception?.let { throw SshException(it.message, it) }
    val session = future.session
    if (!keyPair) (answer ?: credentials.password)?.let(session::addPasswordIdentity)
    val keys = when (credentials.authType) {
      KEY_PAIR -> listOfNotNull(credentials.privateKeyFile)
      // Only these key files are tried, without an agent or ~/.ssh/config, which the platform's
      // OpenSSH mode also uses.
      OPEN_SSH -> listOf("rsa", "ecdsa", "ed25519").map { System.getProperty("user.home") + "/.ssh/id_$it" }
      PASSWORD -> listOf()
    }
    for (key in keys) runCatching {
      FileKeyPairProvider(Path.of(key)).apply { passwordFinder = FilePasswordProvider.of(answer.takeIf { keyPair } ?: credentials.passphrase) }
        .loadKeys(session).forEach(session::addPublicKeyIdentity)
    }
    val auth = session.auth()
    val done = auth.await(left())
    if (done && auth.isSuccess) return session
    session.close(true)
    if (!done) throw TimeoutException("Authenticating on ${credentials.host} timed out")
    val e = auth.exception
    if ((e as? org.apache.sshd.common.SshException)?.disconnectCode != SSH2_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE) throw SshException(e?.message, e)
    answer = prompt?.invoke(credentials) ?: return null
  }
}

object RemoteCredentialsUtil {
  fun checkConnection(
    credentials: RemoteCredentials, timeout: Duration, indicator: ProgressIndicator?,
    prompt: (RemoteCredentials) -> String?, allowDialogs: Boolean
  ) = openSshSession(credentials, prompt.takeIf { allowDialogs }, timeout)?.also { it.close() } != null
}
