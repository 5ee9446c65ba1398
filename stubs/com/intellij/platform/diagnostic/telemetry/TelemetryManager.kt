// Stand-in for the host: telemetry, whose spans are plain names.
package com.intellij.platform.diagnostic.telemetry

class SpanBuilder(val name: String)

object TelemetryManager {
  fun getTracer(scope: String) = this
  fun spanBuilder(name: String) = SpanBuilder(name)
}
