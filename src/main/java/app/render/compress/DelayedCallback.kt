/*
 * Waits one second on the caller's dispatcher, then runs the callback on the main thread.
 */
package app.render.compress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun DelayedCallback(callback: () -> Unit) {
    delay(1000L)
    withContext(Dispatchers.Main) {
        callback()
    }
}
