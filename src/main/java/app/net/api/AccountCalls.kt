/*
 * Thin suspend wrappers that each pass one account request to AccountApiRepository and return its
 * ApiResult unchanged, so the calling job handles success and failure. Market activation and
 * registration supply the device eid from BDLocalUtils themselves. Logout and account deletion
 * supply the stored SaladSpCache.userToken. The other calls forward their arguments as given.
 */
package app.net.api

import app.common.AppContextHolder
import us.renbenix.bigdata.utils.BDLocalUtils
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.modle.SaladToken

/*
 * The account requests that ConfigManager's jobs run, one function each, named as the jobs call
 * them.
 */

suspend fun FetchMarketActiveSuspend(repository: AccountApiRepository): ApiResult<Any> =
    repository.marketActive(BDLocalUtils.getEid(AppContextHolder.appContext) ?: "")

/**
 * Registration sends the same eid as market activation; when BDLocalUtils returns null, an empty
 * string is sent instead.
 */
suspend fun RegisterSuspend(repository: AccountApiRepository): ApiResult<SaladToken> =
    repository.register(BDLocalUtils.getEid(AppContextHolder.appContext) ?: "")

suspend fun UpdateTokenSuspend(repository: AccountApiRepository, token: String): ApiResult<SaladToken> =
    repository.updateToken(token)

suspend fun SendVerifyCodeSuspend(repository: AccountApiRepository, phone: String, countryCode: Int): ApiResult<Any> =
    repository.sendVerifyCode(phone, countryCode)

suspend fun MobileLoginSuspend(repository: AccountApiRepository, countryCode: Int, phone: String, code: String): ApiResult<SaladToken> =
    repository.mobileLogin(countryCode, phone, code)

/**
 * The token is read when the call runs, so the value stored at that moment is sent; destroy below
 * reads it the same way.
 */
suspend fun LogoutSuspend(repository: AccountApiRepository): ApiResult<Any> =
    repository.logout(SaladSpCache.userToken)

suspend fun DestroyAccountSuspend(repository: AccountApiRepository): ApiResult<Any> =
    repository.destroy(SaladSpCache.userToken)

suspend fun CouponRedeemSuspend(repository: AccountApiRepository, userId: String, code: String): ApiResult<GlobalConf> =
    repository.redeemCoupon(userId, code)
