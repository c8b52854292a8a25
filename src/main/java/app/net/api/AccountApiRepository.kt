/*
 * Retrofit interface and repository for the backend's account endpoints. Each repository method
 * runs its request inside call, which turns any thrown exception into ApiResult.Failure. BaseResp
 * answers are opened with unwrap and NullableResp answers with check. check throws SaladException
 * on a non-success answer, so server refusals and network errors reach callers the same way. The
 * service is created lazily from AppConfig's Retrofit.
 */
package app.net.api

import app.config.AppConfig
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.modle.SaladToken
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.dormelia.salad.core.network.BaseResp
import com.dormelia.salad.core.network.NullableResp
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The account calls of the app backend (session, user, VIP state, SMS login, coupon).
 */
interface AccountApi {

    @FormUrlEncoded
    @POST("/app/v1/user/register")
    suspend fun register(@Field("eid") eid: String): BaseResp<SaladToken>

    @FormUrlEncoded
    @POST("/app/v1/user/refresh_token")
    suspend fun refreshToken(@Field("token") token: String): BaseResp<SaladToken>

    /**
     * A GET, so the token travels in the query string instead of a form body.
     */
    @GET("/app/v1/user/info")
    suspend fun userInfo(@Query("token") token: String): BaseResp<UserInfo>

    @FormUrlEncoded
    @POST("/app/v1/user/vip")
    suspend fun vipInfo(
        @Field("userId") userId: String,
        @Field("token") token: String,
        @Field("eid") eid: String,
        @Field("type") type: Int
    ): BaseResp<VipInfo>

    /**
     * countryCode is an int, such as 86, not a "+86" string.
     */
    @FormUrlEncoded
    @POST("/app/v1/sms/send")
    suspend fun sendSmsCode(@Field("phone") phone: String, @Field("countryCode") countryCode: Int): NullableResp<Any>

    @FormUrlEncoded
    @POST("/app/v1/user/login/mobile")
    suspend fun mobileLogin(
        @Field("countryCode") countryCode: Int,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): BaseResp<SaladToken>

    @FormUrlEncoded
    @POST("/app/v1/user/logout")
    suspend fun logout(@Field("token") token: String): NullableResp<Any>

    @FormUrlEncoded
    @POST("/app/v1/user/destroy")
    suspend fun destroy(@Field("token") token: String): NullableResp<Any>

    @FormUrlEncoded
    @POST("/app/v1/market/active")
    suspend fun marketActive(@Field("eid") eid: String): NullableResp<Any>

    /**
     * A different path from RedeemApi's, with no session token; success data is a GlobalConf.
     */
    @FormUrlEncoded
    @POST("/app/v1/coupon/redeem")
    suspend fun redeemCoupon(@Field("userId") userId: String, @Field("code") code: String): BaseResp<GlobalConf>
}

/**
 * Runs the account calls; each ends in an ApiResult, a non-200 code becoming a SaladException
 * with the server's code and message.
 */
class AccountApiRepository {

    /**
     * Created on first access from the Retrofit current at that time; a later host change isn't
     * picked up.
     */
    val api: AccountApi by lazy { AppConfig.retrofit().create(AccountApi::class.java) }

    /**
     * Also catches what unwrap and check throw, so every outcome other than success is a Failure
     * carrying its exception.
     */
    suspend fun <T> call(block: suspend () -> T): ApiResult<T> = try {
        ApiResult.Success(block())
    } catch (e: Exception) {
        ApiResult.Failure(e)
    }

    /**
     * A successful answer without data yields Unit, so Success never holds null.
     */
    private fun NullableResp<Any>.check(): Any {
        // Carries the server's msg and code so callers can tell refusals apart.
        if (!isSuccess()) throw SaladException(msg, code, null)
        return data ?: Unit
    }

    /**
     * register, updateToken and mobileLogin all hand back a SaladToken on success.
     */
    suspend fun register(eid: String): ApiResult<SaladToken> = call { api.register(eid).unwrap() }

    suspend fun getUserInfo(token: String): ApiResult<UserInfo> = call { api.userInfo(token).unwrap() }

    suspend fun checkVipInfoSuspend(userId: String, token: String, eid: String, type: Int): ApiResult<VipInfo> =
        call { api.vipInfo(userId, token, eid, type).unwrap() }

    /**
     * Sends the current token to refresh_token and returns the new SaladToken.
     */
    suspend fun updateToken(token: String): ApiResult<SaladToken> = call { api.refreshToken(token).unwrap() }

    /**
     * The Success value is Unit when the server sends no data.
     */
    suspend fun sendVerifyCode(phone: String, countryCode: Int): ApiResult<Any> =
        call { api.sendSmsCode(phone, countryCode).check() }

    suspend fun mobileLogin(countryCode: Int, phone: String, code: String): ApiResult<SaladToken> =
        call { api.mobileLogin(countryCode, phone, code).unwrap() }

    /**
     * logout, destroy and marketActive only report success or failure; their data, if any, is
     * passed through untyped.
     */
    suspend fun logout(token: String): ApiResult<Any> = call { api.logout(token).check() }

    suspend fun destroy(token: String): ApiResult<Any> = call { api.destroy(token).check() }

    suspend fun marketActive(eid: String): ApiResult<Any> = call { api.marketActive(eid).check() }

    suspend fun redeemCoupon(userId: String, code: String): ApiResult<GlobalConf> =
        call { api.redeemCoupon(userId, code).unwrap() }
}
