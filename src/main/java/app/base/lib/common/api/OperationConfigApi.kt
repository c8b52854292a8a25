/*
 * Retrofit service with one suspend GET on the app backend; the BaseResp it returns wraps an
 * OperationConfig.
 */
package app.base.lib.common.api

import com.dormelia.salad.core.modle.OperationConfig
import com.dormelia.salad.core.network.BaseResp
import retrofit2.http.GET

/**
 * The operation config (pop-ups, forced update, CDN key) from the app backend.
 */
interface OperationConfigApi {

    @GET("/app/v1/operation/config")
    suspend fun fetchConfig(): BaseResp<OperationConfig>
}
