// Stand-in for the host: runs a block inside a telemetry span.
package com.intellij.platform.diagnostic.telemetry.helpers

import com.intellij.platform.diagnostic.telemetry.SpanBuilder

/**
 * No span is started or ended here.
 */
inline fun <T> SpanBuilder.use(block: (SpanBuilder) -> T): T = block(this)
