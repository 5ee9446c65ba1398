/*
 * Base type for deployment targets; NoDeploy is the singleton that stands for no deployment.
 */
package com.jetbrains.gateway.ssh.deploy

open class DeployTargetInfo {
  object NoDeploy : DeployTargetInfo()
}
