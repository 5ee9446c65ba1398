// Stand-in for the host: an empty recents view's texts.
package com.jetbrains.gateway.remote

import javax.swing.Icon

class LocalRecentConnectionUiData(val icon: Icon, val mainTitle: String, val descriptionStrings: List<String>)
