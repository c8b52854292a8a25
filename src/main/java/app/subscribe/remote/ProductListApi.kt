/*
 * A Retrofit GET endpoint for the product list that sends the map as query parameters and returns
 * a PayResp.
 */
package app.subscribe.remote

import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.network.PayResp
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ProductListApi {

    @GET("/api/vip/getProductList")
    suspend fun fetchProductList(@QueryMap params: Map<String, String>): PayResp<ProductList>

}
