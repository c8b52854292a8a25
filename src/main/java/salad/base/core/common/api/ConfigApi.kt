/*
 * Declares the remote config endpoint and builds its service from the shared Retrofit instance of
 * AppConfig.
 */
package salad.base.core.common.api

import app.config.AppConfig
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.network.BaseResp
import retrofit2.http.GET

/**
 * 远程配置接口
 */
interface ConfigService {

    /**
     * The path is absolute, so it is resolved from the host of the Retrofit base url.
     */
    @GET("/app/v1/config")
    suspend fun globalConf(): BaseResp<GlobalConf>
}

/**
 * Remote config API on the app's own host (the shared Retrofit of AppConfig, built on AppConfig.host / ApiHost.host).
 */
object ConfigApi {

    /**
     * Each call creates a new service proxy from the shared Retrofit instance.
     */
    fun service(): ConfigService = AppConfig.retrofit().create(ConfigService::class.java)
}
