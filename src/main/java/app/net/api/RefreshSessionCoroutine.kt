/*
 * Exchanges the stored session token for a new one and saves it. Nothing is reported on success;
 * only a missing token or a failed request reaches onResponse.
 */
package app.net.api

import app.salad.lib.common.result.ApiResult
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.util.ext.launchMain
import com.dormelia.salad.core.utils.DensityUtils

import app.common.AppContextHolder
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.exceptions.SaladException

class RefreshSessionCoroutine(
    private val configManager: ConfigManager,
    private val onResponse: ((Boolean, Int, String) -> Unit)?
) {
    suspend fun execute() {
        // No stored token: report "not logged in" right away
        val currentToken = SaladSpCache.userToken
        if (currentToken.isEmpty()) {
            // This early callback runs on the calling coroutine's thread, unlike the failure
            // callback below, which is posted through launchMain.
            onResponse?.invoke(false, -1, AppContextHolder.appContext.getString(R.string.account_login_not))
            return
        }
        //声明Repository
        val repository = ConfigManager.getRepository(configManager)
        //执行suspend的协程函数
        val result = DensityUtils.withValue {
            UpdateTokenSuspend(repository, currentToken)
        }
        //根据执行结果，进行回调
        result.onSuccess {
            //设置登录态
            SaladSpCache.userToken = it.sessionToken ?: ""
        }.onFailure {
            //转到Dispatchers.Main，进行回调
            launchMain {
                //自定义异常，可以设置错误码、错误信息
                if (it is SaladException){
                    onResponse?.invoke(false, it.errCode, it.msg)
                } else {
                    //其他异常
                    onResponse?.invoke(false, -1, "")
                }
            }
        }
    }
}
