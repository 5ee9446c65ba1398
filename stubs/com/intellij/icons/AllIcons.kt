// Stand-in for the host: platform icons, blank.
package com.intellij.icons

import java.awt.image.BufferedImage

internal fun blankIcon(size: Int) = javax.swing.ImageIcon(BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB))

object AllIcons {
  object General { val Information = blankIcon(16) }
  object Actions { val InlayGear = blankIcon(16) }
}
