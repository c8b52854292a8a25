/*
 * A Glide ModelLoader that fetches any GlideUrl as an InputStream through OkHttp. The Factory
 * gives each loader the shared client from AppConfig.httpClient. buildLoadData uses the GlideUrl
 * itself as the source key, so the cache key of a TokenGlideUrl decides cache hits.
 */
package e.a.a.a.glide

import app.config.AppConfig
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import okhttp3.Call

/**
 * A simple model loader for fetching data from an url.
 */
class OkHttpModelLoader(private val client: Call.Factory) : ModelLoader<GlideUrl, InputStream> {

    class Factory() : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpModelLoader(AppConfig.httpClient.value)
        }

        override fun teardown() {
        }
    }

    override fun buildLoadData(
        model: GlideUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // Width, height and options are ignored, so the bytes fetched never depend on the target
        // size.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    override fun handles(model: GlideUrl): Boolean {
        // Accepts every GlideUrl, including TokenGlideUrl.
        return true
    }
}
