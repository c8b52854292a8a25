/*
 * Keeps the selected server environment and gives access to the API base URL; the two are
 * independent, so setting environment never changes host.
 */
package salad.base.core.common.config

import salad.base.core.common.environment.ServerEnvs
import app.config.AppConfig as NetworkConfig

/**
 * 应用后端地址与环境。
 * host is a setting: the base URL ("scheme://host[:port]") of the app's own API. It is the same
 * storage as app.config.AppConfig.host, which the shared Retrofit is built on; runs and tests set
 * it before the app starts its requests.
 */
object ApiHost {

    @Volatile
    var environment: ServerEnvs = ServerEnvs.RELEASE

    /**
     * There is no backing field: every read and write goes straight to NetworkConfig.host, so a
     * value set there elsewhere is what this returns.
     */
    var host: String
        get() = NetworkConfig.host
        set(value) {
            NetworkConfig.host = value
        }
}
