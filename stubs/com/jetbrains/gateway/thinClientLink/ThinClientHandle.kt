// Stand-in for the host: a thin client handle.
package com.jetbrains.gateway.thinClientLink

import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientHandle(val lifetime: Lifetime)
