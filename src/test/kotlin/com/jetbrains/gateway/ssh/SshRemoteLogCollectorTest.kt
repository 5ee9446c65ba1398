/*
 * Checks that the plugin's remote log collector copies a recent SSH host's remote logs folder into
 * target/SSH/<config name>, and writes nothing while the host has no such folder. The server's
 * shells run with HOME at the temporary home.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.api.RemoteLogCollectorBase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.*

class SshRemoteLogCollectorTest {
  @Test
  fun `the collector downloads a host's logs folder and passes over a host without it`(@TempDir home: Path, @TempDir target: Path) =
    TestSshServer("$home").use { server ->
      val config = server.registerConfig()
      SshLocalRecentConnectionsManager.getInstance().addRecent(config, "/p")
      val collector = RemoteLogCollectorBase.EP.extensionList.single()
      val local = target.resolve("SSH").resolve(config.name).resolve("backend.log")
      runBlocking { collector.collectLogs(target) }
      // In the first pass the folder doesn't exist yet, so nothing may be copied and collectLogs
      // must not throw.
      assertFalse(Files.exists(local))
      Files.createDirectories(home.resolve(RemoteLogCollectorBase.REMOTE_LOGS_PATH)).resolve("backend.log").toFile().writeText("started")
      runBlocking { collector.collectLogs(target) }
      assertEquals("started", Files.readString(local))
    }
}
