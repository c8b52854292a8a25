/*
 * Waits, then fetches market-active data and passes it, possibly null, to onResult.
 */
package app.net.api

import com.dormelia.salad.core.utils.DensityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟600毫秒后执行FetchMarketActiveSuspend请求，并返回其结果。
 */
class PrefetchCoroutine(
    private val configManager: ConfigManager,
    private val onResult: ((Any?) -> Unit)? = null
) : suspend (CoroutineScope) -> Unit {

    /**
     * Implementing the suspend function type lets an instance be passed straight to a coroutine
     * builder; the scope argument is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val result = execute()
        onResult?.invoke(result)
    }

    suspend fun execute(): Any? {
        delay(600L)
        //声明Repository
        val repository = ConfigManager.getRepository(configManager)
        //执行并返回结果
        return DensityUtils.withValue {
            FetchMarketActiveSuspend(repository)
        }
    }

}
