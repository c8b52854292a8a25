package app.subscribe.remote

import app.common.SignUtil
import app.network.AppConfig
import util.ext.DensityUtils

class ProductApiHolder{
    val api = AppConfig.apiClient().create(ProductListApi::class.java)

    /**
     * Wrapped in safeApiCall so callers receive onSuccess and onFailure results instead of
     * exceptions.
     */
    suspend fun loadProductList() = DensityUtils.safeApiCall {
        val params = LinkedHashMap<String, String>()
        AppConfig.addCommonParams(params)
        // Requests are signed over the common parameters
        params["sig"] = SignUtil.sign(params, "YOUR_SIGN_SECRET")
        api.fetchProductList(params)
    }
}
