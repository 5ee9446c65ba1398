// Stand-in for the host: the platform scroll pane.
package com.intellij.ui.components

/**
 * A plain Swing scroll pane in this stub; the platform's JBScrollPane is its own subclass of it.
 */
typealias JBScrollPane = javax.swing.JScrollPane
