package app.net.api

import com.dormelia.salad.core.exceptions.SaladException
import app.net.base.ApiResult
import ext.coroutine.DensityUtils

class FetchAccountCoroutine(private val manager: ConfigManager, private val onResponse: (() -> Unit)?) {
    suspend fun fetch() :ApiResult{
        val repository = manager.getRepository()
        var response: ApiResult = DensityUtils.executeSuspend(DestroyAccountSuspend(repository))
        try {
            if (response is ApiResult.Success) {
                // Logout happens before the callback is posted to main.
                manager.logout()
                DensityUtils.launchOnMain { onResponse?.invoke() }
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
        // Any failure, including one made from a caught exception, also logs out and runs the
        // callback, so the caller hears back either way.
        if (response is ApiResult.Failure) {
            manager.logout()
            DensityUtils.launchOnMain { onResponse?.invoke() }
        }
        return response
    }
}
