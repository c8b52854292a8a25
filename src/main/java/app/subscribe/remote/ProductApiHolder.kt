/*
 * Requests the product list with the common parameters plus a signature. It wraps the unwrapped
 * response in ApiResult.Success, and any exception thrown while building the request, calling the
 * API or unwrapping becomes ApiResult.Failure.
 */
package app.subscribe.remote

import app.common.SignUtil
import app.config.AppConfig
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.modle.ProductList

class ProductApiHolder{
    val api = AppConfig.apiClient().create(ProductListApi::class.java)

    suspend fun loadProductList(): ApiResult<ProductList> = try { ApiResult.Success(run {
        val params = LinkedHashMap<String, String>()
        AppConfig.addCommonParams(params)
        // Requests are signed over the common parameters
        params["sig"] = SignUtil.sign(params, "YOUR_SIGN_SECRET")
        api.fetchProductList(params).unwrap()
    }) } catch (e: Exception) {
        ApiResult.Failure(e)
    }
}
