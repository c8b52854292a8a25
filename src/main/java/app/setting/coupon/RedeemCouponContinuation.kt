/*
 * Runs the coupon redemption call. On success it passes the response code to action and posts
 * Loaded to uiState. On failure, including an exception thrown while handling the success, action
 * receives -1 and uiState gets LoadError.
 */
package app.setting.coupon

import app.salad.lib.common.result.ApiResult
import app.setting.coupon.data.RedeemCouponCall
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.network.PayResp
import com.dormelia.salad.setting.SettingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.common.ViewState

internal suspend fun SettingViewModel.redeemCoupon(code: String, action: (Int) -> Unit) {
    var r = withContext(Dispatchers.Main) { RedeemCouponCall(settingStore,code) }
    try {
        if (r is ApiResult.Success<*>) {
            (r.data as PayResp<*>).run {
                action(this.code)
                uiState.postValue(ViewState.Loaded(this))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // a failing success handler turns the result into a failure
        r = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
    }
    if (r is ApiResult.Failure) {
        // -1 matches no case in CouponResultHandler, so the user sees the network error message.
        action(-1)
        uiState.postValue(ViewState.LoadError(r.exception))
    }
}
