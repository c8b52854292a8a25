/*
 * Sends the project's current upload status through the uploader and posts true or false to
 * uploadState. An exception thrown while handling a success becomes a Failure, so uploadState then
 * receives false instead.
 */
package app.output

import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.output.OutputViewModel

internal suspend fun OutputViewModel.updateUploadStatus() {
    var result: ApiResult<*> = uploader.updateStatus(projectId, uploadStatus)

    // An exception thrown while handling success turns the result into an error
    try {
        if (result is ApiResult.Success) {
            val response = result.data
            uploadState.postValue(true)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // A ClassCastException gets code -65537; every other exception gets -1.
        result = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
    }
    if (result is ApiResult.Failure) {
        val exception = result.exception
        uploadState.postValue(false)
    }
}
