/*
 * Resets the stored login state by blanking the token and user id and clearing user info and the
 * cached value; VIP info and cached config are cleared only when isAvailable() is false.
 */
package app.net.api

import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.ProductList
import app.config.AppConfig

class ClearSessionJob(private val manager: ConfigManager) {
    fun clear() {
        SaladSpCache.userToken = ""
        manager.userId = ""
        manager.userInfo.postValue(null)
        AppConfig.cachedValue = null
        if (ProductList.Product.isAvailable().not()) {
            manager.vipInfo.postValue(null)
            AppConfig.cachedConfig = null
        }
    }
}
