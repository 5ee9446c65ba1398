// Stand-in for the host: projects, actions.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnActionEvent

class Project

object ProjectManager {
  val defaultProject = Project()
  fun getInstance() = this
}

abstract class DumbAwareAction(val text: String, description: String?, icon: javax.swing.Icon?) {
  abstract fun actionPerformed(e: AnActionEvent)
}
