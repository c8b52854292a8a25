/*
 * Runs block directly in the receiver scope, with no dispatcher change.
 */
package app.common

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.coroutineBlock(block: suspend CoroutineScope.() -> Unit): Unit {
    block()
}
