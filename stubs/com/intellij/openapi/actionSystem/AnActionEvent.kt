// Stand-in for the host: action events.
package com.intellij.openapi.actionSystem

class AnActionEvent
