// Stand-in for the host: the remote-development telemetry scope.
package com.intellij.remoteDev.tracing

const val RDCT = "rdct"
