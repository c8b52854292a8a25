/*
 * Runs block in the receiver scope, logging any thrown Exception instead of rethrowing it.
 */
package app.common

import e.a.a.a.log.AppLog
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.safeScopeBlock(
    block: suspend CoroutineScope.() -> Unit,
    jobWrapper: JobHolder
) {
    try {
        block()
    } catch (exception: Exception) {
        AppLog.error("CoroutineScope", "safetyIO", exception)
    }
}
