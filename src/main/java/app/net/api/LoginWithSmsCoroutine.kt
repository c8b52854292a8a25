/*
 * Logs in with a phone number, country code and SMS code, and stores the returned session token.
 * It then hands that token and the caller's callback on to ConfigManager.login. Failures are
 * reported through the same callback on the main thread, and the chained result is returned to the
 * caller.
 */
package app.net.api

import app.salad.lib.common.result.ApiResult
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.util.ext.launchMain
import com.dormelia.salad.core.utils.DensityUtils

import app.common.AppContextHolder
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.SaladToken

class LoginWithSmsCoroutine(
    private val configManager: ConfigManager,
    private val phoneStr: String,
    private val countryCode: Int,
    private val msgCode: String,
    private val onResponse: ((Boolean, Int, String) -> Unit)?
) {
    suspend fun execute(): ApiResult<SaladToken> {
        //声明Repository
        val repository = ConfigManager.getRepository(configManager)
        //执行suspend的协程函数
        val result = DensityUtils.withValue {
            // Arguments go in the order country code, phone, code, which differs from the
            // constructor's order.
            MobileLoginSuspend(repository, countryCode, phoneStr, msgCode)
        }
        //根据执行结果，进行回调，并将执行结果返回出去
        return result.onSuccess {
            //设置登录态
            SaladSpCache.userToken = it.sessionToken ?: ""
            //用新的sessionToken继续登录，并传入回调
            configManager.login(it.sessionToken, onResponse)
        }.onFailure {
            //转到Dispatchers.Main，进行回调
            launchMain {
                //自定义异常，可以设置错误码、错误信息
                if (it is SaladException){
                    // This class calls onResponse itself only on failure; an exception other than
                    // SaladException becomes code -1 with the localized code-error text.
                    onResponse?.invoke(false, it.errCode, it.msg)
                } else {
                    //其他异常
                    onResponse?.invoke(false, -1, AppContextHolder.appContext.getString(com.dormelia.salad.core.R.string.account_code_error))
                }
            }
        }
    }
}
