/*
 * Requests an SMS verification code for a phone number and country code. It reports the outcome on
 * the main thread through onResponse and returns the result.
 */
package app.net.api

import app.salad.lib.common.result.ApiResult
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.util.ext.launchMain
import com.dormelia.salad.core.utils.DensityUtils

import com.dormelia.salad.core.exceptions.SaladException

class SendSmsCodeCoroutine(
    private val configManager: ConfigManager,
    private val phoneStr: String,
    private val countryCode: Int,
    private val onResponse: ((Boolean, Int, String) -> Unit)?
) {
    suspend fun execute(): ApiResult<*> {
        //声明Repository
        val repository = ConfigManager.getRepository(configManager)
        //执行suspend的协程函数
        val result: ApiResult<*> = DensityUtils.withValue {
            // Phone comes before country code here, the reverse of the login call's argument
            // order.
            SendVerifyCodeSuspend(repository, phoneStr, countryCode)
        }
        //根据执行结果，进行回调，并将执行结果返回出去
        return result.onSuccess {
            //转到Dispatchers.Main，进行回调
            launchMain {
                onResponse?.invoke(true, 200, "")
            }
        }.onFailure {
            //转到Dispatchers.Main，进行回调
            launchMain {
                //自定义异常，可以设置错误码、错误信息
                if (it is SaladException){
                    //错误
                    if (it.errCode!=200) {
                        // A SaladException whose errCode is 200 is treated as success and reported
                        // as true with its message; any other code is a failure, so errCode 500
                        // gives (false, 500, msg).
                        onResponse?.invoke(false, it.errCode, it.msg)
                    } else {
                        onResponse?.invoke(true, it.errCode, it.msg)
                    }
                } else {
                    //其他异常
                    onResponse?.invoke(false, -1, "")
                }
            }
        }
    }
}
