/*
 * Callback passed to a CDN 403 config refresh; it always throws a RuntimeException, whatever
 * config arrives.
 */
package app.download

import com.dormelia.salad.core.modle.OperationConfig

/**
 * CDN 返回 403 时的配置回调
 */
object CdnErrorHandler : (OperationConfig?) -> Unit {

    override fun invoke(config: OperationConfig?) {
        throw RuntimeException("CDN 403 Error, retry download")
    }
}
