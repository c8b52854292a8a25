/*
 * Glide app module found through @GlideModule; registerComponents swaps the GlideUrl loader and
 * applyOptions keeps the builder defaults.
 */
package com.dormelia.salad.core.glide

import android.content.Context
import e.a.a.a.glide.OkHttpModelLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * Glide配置
 */
@GlideModule
class SaladGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace drops Glide's default GlideUrl-to-InputStream loaders before adding this
        // factory, so those URL loads go through loaders built by OkHttpModelLoader.Factory.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpModelLoader.Factory())
    }
}
