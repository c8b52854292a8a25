/*
 * Adapts a Kotlin function to a LiveData Observer, passing each emitted value straight to it.
 */
package com.dormelia.salad.core.arch

import androidx.lifecycle.Observer

@Suppress("MemberVisibilityCanBePrivate")
class LiveDataObserverAdapter<T>(
    private val block: (T) -> Unit
) : Observer<T> {
    override fun onChanged(t: T) {
        block(t)
    }
}
