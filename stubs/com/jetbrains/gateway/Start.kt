// Stand-in for the host: the start.
package com.jetbrains.gateway

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.*

fun main() = SwingUtilities.invokeLater {
  val connector = ExtensionPointName<GatewayConnector>("com.jetbrains.gateway.connector").extensionList.first()
  val frame = JFrame(connector.title)
  var lifetime = Lifetime()
  fun setContent(content: Component) {
    frame.contentPane.removeAll()
    frame.contentPane.add(content)
    frame.contentPane.revalidate()
    frame.contentPane.repaint()
  }
  fun showView() = setContent(connector.createView(lifetime).component)
  WelcomeFrame.onShow = {
    lifetime.terminate()
    lifetime = Lifetime()
    val recents = connector.getRecentConnections(::setContent)
    if (recents != null && recents.shouldRemember()) {
      setContent(JPanel(BorderLayout()).apply {
        add(JButton(connector.actionText).apply { addActionListener { showView() } }, BorderLayout.NORTH)
        add(recents.createRecentsView(lifetime))
      })
    }
    else showView()
  }
  WelcomeFrame.showNow()
  frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
  frame.setSize(720, 560)
  frame.setLocationRelativeTo(null)
  frame.isVisible = true
}
