// Stand-in for the host: Gateway's icons, blank.
package icons

import com.intellij.icons.blankIcon

object GatewayCoreIcons {
  object Icons { val Ssh_16 = blankIcon(16); val Ssh_64 = blankIcon(64) }
}
