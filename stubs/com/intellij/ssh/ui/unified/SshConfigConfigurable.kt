// Stand-in for the host: the SSH configurations page.
package com.intellij.ssh.ui.unified

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfigManager
import javax.swing.*

class SshConfigConfigurable {
  // Only lists and removes configurations; the real page also edits them.
  class Main(project: Project?) : Configurable {
    private val manager = SshConfigManager.getInstance(project)

    override fun getDisplayName() = "SSH Configurations"

    private fun names() = manager.configs.map { it.name }.toTypedArray()

    override fun createComponent() = Box.createVerticalBox().apply {
      val list = JList(names())
      add(JScrollPane(list))
      add(JButton("Remove").apply {
        addActionListener {
          manager.configs.getOrNull(list.selectedIndex)?.let(manager::remove)
          list.setListData(names())
        }
      })
    }
  }
}
