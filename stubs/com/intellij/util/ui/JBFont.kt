// Stand-in for the host: heading fonts.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.JLabel

class JBFont(f: Font) : Font(f) {
  fun asBold() = JBFont(deriveFont(BOLD))
  companion object { fun h3() = JBFont(JLabel().font.deriveFont(16f)) }
}
