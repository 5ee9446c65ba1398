// Stand-in for the host: disposables and lifetimes.
package com.intellij.openapi.rd

import com.intellij.openapi.*
import com.jetbrains.rd.util.lifetime.Lifetime

fun Lifetime.createNestedDisposable(): Disposable = Disposer.newDisposable().also { onTermination { Disposer.dispose(it) } }

fun Disposable.createLifetime(): Lifetime = Lifetime().also { Disposer.register(this, Disposable(it::terminate)) }
