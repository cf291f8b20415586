/*
 * Configures Glide for the app by replacing its memory cache and teaching it to load AppItem
 * models. The cache is an AppMemoryCache sized by Glide's own calculation, and AppItem models
 * resolve to Drawables through HiddenAppImgFactory.
 */
package com.vivo.xspace.common.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import imageload.AppMemoryCache
import imageload.HiddenAppImgFactory
import model.AppItem
import vivo.util.VLog

@GlideModule
class XSpaceGlideAppModule : com.bumptech.glide.module.GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // MemorySizeCalculator derives the device's default cache budget, so only the cache class
        // changes, not its size.
        val memoryCacheSize = MemorySizeCalculator.Builder(
            context
        ).build().memoryCacheSize.toLong()
        builder.setMemoryCache(AppMemoryCache(memoryCacheSize))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this factory after any loaders already registered for AppItem to Drawable.
        registry.append(AppItem::class.java, Drawable::class.java, HiddenAppImgFactory())
        VLog.i(
            "XSpaceGlideAppModule",
            "registerComponents HiddenAppImgFactory"
        )
    }
}
