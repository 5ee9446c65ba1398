/*
 * Checks how the SSH command executor service resolves Gateway link parameters to a saved SSH
 * configuration, and that its executor runs a command on the in-process test server. Each test
 * instance registers its own configuration, and guess blocks on the suspend lookup.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.components.service
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.*

class SshCommandExecutorCreatorTest {
  private val creator = service<SshCommandExecutorCreator>()
  // The nano-time suffix gives each instance its own host. The connection-details test matches
  // registerConfig's default user "me" and this port.
  private val config = registerConfig("link-host-${System.nanoTime()}", 2222)

  private fun guess(vararg parameters: Pair<String, String>, target: DeployTargetInfo? = null) =
    runBlocking { creator.guessBestSshConfigOrCreateNew(mapOf(*parameters), target) }

  @Test
  fun `a link's ssh id gives its saved config, an unknown id or a deploy target without one fails`() {
    assertSame(config, guess("ssh" to config.id))
    // The unknown id must appear in the exception message word for word.
    assertEquals("SSH configuration ID nope not found.", assertThrows<IllegalStateException> { guess("ssh" to "nope") }.message)
    // Here the host matches, yet a plain anonymous deploy target must still fail.
    assertThrows<IllegalStateException> { guess("host" to config.host, target = object : DeployTargetInfo() {}) }
  }

  @Test
  fun `a link's connection details give the saved config that matches them`() {
    assertSame(config, guess("host" to config.host, "user" to "me", "port" to "2222", target = DeployTargetInfo.NoDeploy))
  }

  @Test
  fun `the executor runs a command on the host`() = TestSshServer().use { server ->
    val result = runBlocking { creator.createCommandExecutor(server.credentials(), false).executeCommand("echo", "hi") }
    assertEquals("hi", result.stdout.trim())
  }
}
