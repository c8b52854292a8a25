/*
 * Posts the user id, session token and coupon code as a form and wraps the call so that thrown
 * exceptions become ApiResult.Failure.
 */
package app.main.feature.setting.data

import app.config.AppConfig
import app.net.api.ConfigManager
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.network.PayResp
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The pay server's coupon call: the answer's status says whether the code was taken. */
interface RedeemApi {

    @FormUrlEncoded
    @POST("/api/vip/coupon/redeem")
    suspend fun redeem(
        @Field("userId") userId: String,
        @Field("token") token: String,
        @Field("code") code: String
    ): PayResp<Any>
}

/**
 * Redeems a coupon code for the logged-in user. The whole answer is kept, so the caller can tell
 * the refusals apart by their status; only a failed request is a Failure.
 */
class RedeemRepository {

    /**
     * Created on first redeem from the Retrofit current at that moment; a later host change
     * doesn't reach it.
     */
    private val api by lazy { AppConfig.retrofit().create(RedeemApi::class.java) }

    suspend fun redeemCoupon(code: String): ApiResult<PayResp<Any>> = try {
        // The user id and token are read at call time, so the code is redeemed for whoever is
        // logged in then.
        ApiResult.Success(api.redeem(ConfigManager.instance.userId, SaladSpCache.userToken, code))
    } catch (e: Exception) {
        // Network and parse errors end up here. The response status itself is never inspected.
        ApiResult.Failure(e)
    }
}
