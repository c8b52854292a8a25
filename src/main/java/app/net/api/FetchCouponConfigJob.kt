/*
 * Redeems a coupon code for the manager's current user id. A successful result publishes the
 * returned GlobalConf through manager.globalConf and passes it to the callback. A failed request,
 * or an exception while handling success, passes null to the callback instead. Callbacks are
 * posted to the main thread, and fetch() returns the result whether it succeeded or failed.
 */
package app.net.api

import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.GlobalConf
import app.salad.lib.common.result.ApiResult
import com.common.util.ext.launchMain

class FetchCouponConfigJob(
    private val manager: ConfigManager,
    private val couponCode: String,
    private val onResponse: ((GlobalConf?) -> Unit)?)
{
    suspend fun fetch(): ApiResult<GlobalConf> {
        val repository = manager.repository
        val userId = manager.userId
        var response: ApiResult<GlobalConf> = CouponRedeemSuspend(repository, userId, couponCode)
        try {
            if (response is ApiResult.Success) {
                // If this cast throws, the Success result is replaced by a Failure with code
                // -65537, so the caller gets null.
                val config = response.data as GlobalConf
                manager.globalConf.postValue(config)
                launchMain { onResponse?.invoke(config) }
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
            launchMain { onResponse?.invoke(null) }
        }
        return response
    }
}
