/*
 * Opens a dialog that acts as a plain console on an SSH shell channel. A daemon thread opens the
 * session and the channel, then attaches the channel's input to the text field's Enter handler on
 * the EDT. It then copies output into the text area until the stream ends.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ssh.config.unified.SshConfig
import java.awt.*
import javax.swing.*
import kotlin.concurrent.thread

class TerminalFacade {
  fun isTerminalSupported() = true

  // A plain console on an SSH shell channel: output in a text area, a line sent on Enter
  fun showDialog(config: SshConfig, title: String) {
    val output = JTextArea(24, 80).apply { isEditable = false; font = Font(Font.MONOSPACED, Font.PLAIN, 13) }
    val input = JTextField()
    fun append(text: String) = SwingUtilities.invokeLater {
      // Carriage returns are stripped so CRLF output becomes plain line breaks, and the caret
      // moves to the end so the view follows new output.
      output.append(text.replace("\r", ""))
      output.caretPosition = output.document.length
    }
    val dialog = object : DialogWrapper(null) {
      init {
        this.title = title
        init()
      }
      override fun createCenterPanel() = JPanel(BorderLayout()).apply {
        add(JScrollPane(output))
        add(input, BorderLayout.SOUTH)
      }
      override fun createActions() = arrayOf<Action>()
    }
    // Disposing the dialog ends this lifetime, which closes the session registered below.
    val lifetime = dialog.disposable.createLifetime()
    thread(isDaemon = true) {
      val result = runCatching {
        val session = openSession(config.copyToCredentials())
        lifetime.onTermination { session.close(true) }
        session.createShellChannel().run {
          ptyType = "dumb"
          setRedirectErrorStream(true)
          open().verify(30_000)
          val stdin = invertedIn
          SwingUtilities.invokeLater {
            input.addActionListener {
              runCatching { stdin.write("${input.text}\n".toByteArray()); stdin.flush() }
              input.text = ""
            }
          }
          val buffer = ByteArray(8192)
          // A read of -1 (end of stream) breaks the loop; each chunk is decoded with the platform
          // default charset.
          while (true) append(String(buffer, 0, invertedOut.read(buffer).takeIf { it >= 0 } ?: break))
        }
      }
      // Shows the failure, or "closed" after a normal end of stream, as the final line.
      append("\n[${result.exceptionOrNull() ?: "closed"}]")
    }
    dialog.show()
  }

  companion object {
    fun getInstance() = TerminalFacade()
  }
}
