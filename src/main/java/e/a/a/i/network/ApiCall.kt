/*
 * Wraps a suspend backend call so that its outcome comes back as an ApiResult value instead of an
 * exception.
 */
package e.a.a.i.network

import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.network.BaseResp

/** Runs one backend call: its data when the response succeeds, else the error that ended it. */
internal suspend fun <T> apiCall(block: suspend () -> BaseResp<T>): ApiResult<T> = try {
    // unwrap turns the response into its data or throws, and anything it throws becomes a Failure
    // below.
    ApiResult.Success(block().unwrap())
} catch (e: kotlin.coroutines.cancellation.CancellationException) {
    // Cancellation is rethrown rather than turned into a Failure, so the calling coroutine still
    // stops when cancelled.
    throw e
} catch (e: Exception) {
    ApiResult.Failure(e)
}
