/*
 * Fetches the global config once per execute call and posts it into the config manager's LiveData.
 * On any exception the error is logged and the posted value stays as it was.
 */
package salad.base.core.common.api

import app.net.api.ConfigManager
import e.a.a.a.log.AppLog

/**
 * 拉取远程配置（GlobalConf），结果写入 ConfigManager.globalConf。
 */
class FetchConfigCoroutine(
    private val configManager: ConfigManager,
    private val configApi: ConfigApi
) {
    suspend fun execute() {
        try {
            // unwrap gives the config data or throws, which sends the call to the catch block.
            val conf = configApi.service().globalConf().unwrap()
            // postValue may be called off the main thread; observers receive the value on the main
            // thread.
            configManager.globalConf.postValue(conf)
        } catch (e: Exception) {
            // A failed fetch leaves the previous config in place.
            AppLog.error("FetchConfig", "fetch remote config", e)
        }
    }
}
