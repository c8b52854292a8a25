/*
 * Sends the account-destroy request and returns its result. On success, or on any failure, it logs
 * the manager out and posts the optional callback to the main thread.
 */
package app.net.api

import app.salad.lib.common.result.ApiResult
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.util.ext.launchMain
import com.dormelia.salad.core.utils.DensityUtils

import com.dormelia.salad.core.exceptions.SaladException

class FetchAccountCoroutine(private val manager: ConfigManager, private val onResponse: (() -> Unit)?) {
    suspend fun fetch(): ApiResult<Any> {
        val repository = manager.repository
        var response: ApiResult<Any> = DensityUtils.withValue { DestroyAccountSuspend(repository) }
        try {
            if (response is ApiResult.Success) {
                // The callback is queued with launchMain rather than awaited, so fetch() can
                // return before it runs.
                manager.logout()
                launchMain { onResponse?.invoke() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // a failed cast gets its own error code
            response = ApiResult.Failure(
                SaladException(
                    "onSuccess",
                    if (e is ClassCastException) {
                        -65537
                    } else -1,
                    e
                )
            )
        }
        // This covers a failed request and an exception thrown in the success block above. In the
        // second case logout runs a second time and the callback is posted again.
        if (response is ApiResult.Failure) {
            manager.logout()
            launchMain { onResponse?.invoke() }
        }
        return response
    }
}
