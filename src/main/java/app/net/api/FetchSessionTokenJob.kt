/*
 * Swaps the stored user token for a fresh session token. With no stored token it reports
 * not-logged-in at once. Otherwise it calls UpdateTokenSuspend, saves the returned sessionToken
 * and hands that token and the callback to manager.login. Any failure reports false with an error
 * code and a message on the main thread.
 */
package app.net.api

import app.common.AppContextHolder
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.SaladToken
import app.salad.lib.common.result.ApiResult
import com.common.util.ext.launchMain

class FetchSessionTokenJob(
    private val manager: ConfigManager,
    private val onResponse: ((Boolean, Int, String?) -> Unit)?
) {
    suspend fun fetch() {
        val userToken = SaladSpCache.userToken
        // This early return runs the callback directly on the calling thread, unlike the
        // launchMain paths below. The message comes from the account_login_not string resource.
        if (userToken.isEmpty()) {
            onResponse?.invoke(false, -1, AppContextHolder.appContext.getString(R.string.account_login_not))
            return
        }
        val repository = manager.repository
        var response: ApiResult<SaladToken> =
            UpdateTokenSuspend(repository, userToken)
        try {
            if (response is ApiResult.Success) {
                val token = response.data as SaladToken
                // A null sessionToken is stored as an empty string, so the next fetch() call takes
                // the not-logged-in early return.
                SaladSpCache.userToken = token.sessionToken ?: ""
                manager.login(token.sessionToken, onResponse)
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
        if (response is ApiResult.Failure) {
            // Despite its name, this holds the exception. A SaladException supplies errCode and
            // msg, and any other exception is reported as (false, -1, "").
            val code = response.exception
            launchMain {
                if (code is SaladException) {
                    onResponse?.invoke(
                        false,
                        code.errCode,
                        code.msg
                    )
                } else {
                    onResponse?.invoke(false, -1, "")
                }

            }
        }
    }
}
