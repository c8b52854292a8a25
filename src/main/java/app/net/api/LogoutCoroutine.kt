/*
 * Logs out, then clears the session through refreshSession whether the request succeeds or fails.
 * The caller's no-argument callback fires on the main thread in both cases and cannot tell them
 * apart.
 */
package app.net.api

import app.salad.lib.common.result.ApiResult
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.util.ext.launchMain
import com.dormelia.salad.core.utils.DensityUtils


class LogoutCoroutine(
    private val configManager: ConfigManager,
    private val onResponse: (() -> Unit)?
) {
    suspend fun execute(): ApiResult<*> {
        //声明Repository
        val repository = ConfigManager.getRepository(configManager)
        //执行suspend的协程函数
        val result = DensityUtils.withValue {
            // Callers that need to know whether the server accepted the logout must inspect the
            // returned result, since the callback carries no data.
            LogoutSuspend(repository)
        }
        //根据执行结果，进行回调，并将执行结果返回出去
        return result.onSuccess {
            //设置登出态
            configManager.refreshSession()
            //转到Dispatchers.Main，进行回调
            launchMain {
                onResponse?.invoke()
            }
        }.onFailure {
            //登出失败了，也是删除登录态，进行回调
            configManager.refreshSession()
            //转到Dispatchers.Main，进行回调
            launchMain {
                onResponse?.invoke()
            }
        }
    }
}
