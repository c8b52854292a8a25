/*
 * Observer that throws NullPointerException on every change, whatever the value.
 */
package com.dormelia.salad.core.arch

import androidx.lifecycle.Observer

class NullObserver<T> : Observer<T> {
    override fun onChanged(t: T?) {
        throw NullPointerException()
    }
}
