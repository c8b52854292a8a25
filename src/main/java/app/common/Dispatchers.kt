/*
 * Exposes the kotlinx Main and IO dispatchers under app.common names.
 */
package app.common

import kotlinx.coroutines.CoroutineDispatcher

object Dispatchers {
    val mainDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main
    val ioDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}
