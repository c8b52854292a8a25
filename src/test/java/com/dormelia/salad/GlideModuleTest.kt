/*
 * Asserts that the app's Glide setup registers OkHttpModelLoader as the first model loader for
 * GlideUrl, so remote image URLs are loaded through it ahead of any other loader.
 */
package com.dormelia.salad

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import e.a.a.a.glide.OkHttpModelLoader
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlideModuleTest : SaladTestSupport() {

    @Test
    fun imageUrlsLoadThroughTheAppsOkHttpLoader() {
        val loaders = Glide.get(RuntimeEnvironment.getApplication()).registry
            .getModelLoaders(GlideUrl("http://127.0.0.1/cdn/cover.png"))
        assertTrue(loaders.first() is OkHttpModelLoader)
    }
}
