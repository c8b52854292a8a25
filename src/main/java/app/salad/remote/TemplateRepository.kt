/*
 * Declares the template and product endpoints on one Retrofit service, which TemplateRepository
 * builds on first use. The repository turns every call into an ApiResult. Most calls go through
 * apiCall. The product list returns a PayResp instead, so it is unwrapped and caught by hand.
 */
package app.salad.remote

import app.config.AppConfig
import app.home.model.ProjectCreateRequest
import app.salad.lib.common.result.ApiResult
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.modle.ProjectId
import com.dormelia.salad.core.modle.SaladAd
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.modle.Templates
import com.dormelia.salad.core.network.BaseResp
import com.dormelia.salad.core.network.PayResp
import com.dormelia.salad.home.model.TemplateMaterial
import e.a.a.i.network.apiCall
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The app backend's template calls (host and common parameters come from the shared Retrofit).
 */
interface TemplateApi {

    /**
     * The leading slash makes each path absolute against the host of the Retrofit base URL and
     * drops any path the base URL has.
     */
    @GET("/app/v1/templates")
    suspend fun templates(): BaseResp<Templates>

    @GET("/app/v1/ads")
    suspend fun ads(): BaseResp<SaladAd>

    @POST("/app/v2/project")
    suspend fun createProject(@Body body: Map<String, String>): BaseResp<ProjectId>

    /**
     * Retrofit URL-encodes templateId before putting it into the path.
     */
    @GET("/app/v1/template/{templateId}")
    suspend fun template(@Path("templateId") templateId: String): BaseResp<Template>

    @GET("/app/v1/template/{templateId}/materials")
    suspend fun materials(@Path("templateId") templateId: String): BaseResp<TemplateMaterial>

    /**
     * Goes through the same Retrofit and host as the template calls, not through the pay flow's
     * NetConfig.host.
     */
    @GET("/api/vip/getProductList")
    suspend fun productList(): PayResp<ProductList>
}

/**
 * Template list with its classify list, home ads, project creation, one template by id and the
 * materials a template downloads. Every call ends in [ApiResult]: a non-200 code or any exception
 * becomes a Failure.
 */
class TemplateRepository {

    /**
     * lazy delays AppConfig.retrofit() until the first call and then reuses one service. Kotlin's
     * default lazy is synchronized, so concurrent first calls still create a single service.
     */
    private val api by lazy { AppConfig.retrofit().create(TemplateApi::class.java) }

    suspend fun homeTemplates(): ApiResult<Templates> = apiCall { api.templates() }

    suspend fun ads(): ApiResult<SaladAd> = apiCall { api.ads() }

    /**
     * The three request fields are copied into a string map, which Retrofit sends as the request
     * body.
     */
    suspend fun createProject(request: ProjectCreateRequest): ApiResult<ProjectId> =
        apiCall { api.createProject(mapOf("templateId" to request.templateId, "saladName" to request.saladName, "saladCity" to request.saladCity)) }

    suspend fun templateById(templateId: String): ApiResult<Template> =
        apiCall { api.template(templateId) }

    suspend fun getTemplateMaterials(templateId: String): ApiResult<TemplateMaterial> =
        apiCall { api.materials(templateId) }

    /** The pay server's VIP products (the paywall's price). */
    suspend fun getProductList(): ApiResult<ProductList> = try {
        // Anything thrown by api.productList() or by unwrap becomes a Failure carrying that
        // exception.
        ApiResult.Success(api.productList().unwrap())
    } catch (e: Exception) {
        ApiResult.Failure(e)
    }
}
