package app.setting.coupon.data

import app.main.feature.setting.data.RedeemRepository
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.network.PayResp

/** The coupon request that SettingViewModel.redeemCoupon runs. */
suspend fun RedeemCouponCall(repository: RedeemRepository, code: String): ApiResult<PayResp<Any>> =
    repository.redeemCoupon(code)
