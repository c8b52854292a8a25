package app.editor.export

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedActionRunner {
    /**
     * Volatile so that a cancel set on another thread is seen by the main-thread check.
     */
    @Volatile
    var cancelled = false

    // Waits two minutes in the background, then runs the block on the main thread unless cancelled
    suspend fun runAfterDelay(block: () -> Unit) {
        withContext(Dispatchers.IO) {
            delay(120 * 1000L)
            withContext(Dispatchers.Main) {
                // Cancelling only stops the block; the two-minute wait still runs to completion.
                if (!cancelled) {
                    block()
                }
            }
        }
    }
}
