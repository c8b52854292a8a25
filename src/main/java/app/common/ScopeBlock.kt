/*
 * Invokes block in the receiver scope without catching or switching context.
 */
package app.common

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.scopeBlock(block: suspend CoroutineScope.() -> Unit) {
    block()
}
