// Stand-in for the host: the welcome screen.
package com.intellij.openapi.wm.impl.welcomeScreen

object WelcomeFrame {
  var onShow: () -> Unit = {}

  fun showNow() = onShow()
}
