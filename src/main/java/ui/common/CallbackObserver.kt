/*
 * Adapts a lambda into an Observer that passes each changed value straight to it.
 */
package ui.common

import androidx.lifecycle.Observer

class CallbackObserver<T>(
    private val callback: (T) -> Unit
) : Observer<T> {

    override fun onChanged(t: T) {
        callback.invoke(t)
    }
}
