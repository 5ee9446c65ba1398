/*
 * Checks that plugin.xml registers exactly one Gateway connector, titled from the bundle, whose
 * view shows the host-choosing step. Its two helpers flatten a Swing component tree and poll a
 * condition on the event dispatch thread.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.rd.util.lifetime.Lifetime
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Container
import javax.swing.*

fun Container.allComponents(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.allComponents() ?: emptyList()) }

/**
 * Tries up to 300 times, 100 ms apart, about 30 s in all, then fails. It must not be called on the
 * event dispatch thread itself, since invokeAndWait throws there.
 */
fun waitOnEdt(condition: () -> Boolean) {
  repeat(300) {
    var done = false
    SwingUtilities.invokeAndWait { done = condition() }
    if (done) return
    Thread.sleep(100)
  }
  fail<Unit>("timed out")
}

class SshConnectorTest {
  @Test
  fun `the connector from plugin xml shows the Choose host step`() {
    val connector = ExtensionPointName<GatewayConnector>("com.jetbrains.gateway.connector").extensionList.single()
    assertEquals(GatewayBundle.message("ssh.connector.title"), connector.title)
    SwingUtilities.invokeAndWait {
      val labels = connector.createView(Lifetime()).component.allComponents().filterIsInstance<JLabel>().map { it.text }
      assertTrue(GatewayBundle.message("ssh.connect.title") in labels, labels.toString())
    }
  }
}
