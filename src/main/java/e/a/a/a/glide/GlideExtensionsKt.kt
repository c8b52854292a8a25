/*
 * Extension helpers around Glide that get a RequestManager from a Context, View or Fragment, wrap
 * RequestListener in two nullable lambdas, and load URLs into ImageViews. loadImage does most of
 * the work: it merges shared centerCrop defaults with the caller's tweaks and shows the error
 * image for a null or empty URL or a thrown setup error. Otherwise it forwards Glide's outcome to
 * the callbacks. loadRoundImage adds a corner transform on top of loadImage. loadSign fetches the
 * signed URL but caches it under the original one through TokenGlideUrl, and loadThumbnail loads a
 * Uri at a fixed size with optional rounding and no animation.
 */
package e.a.a.a.glide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.CheckResult
import androidx.fragment.app.Fragment
import app.net.cdn.CdnUrlSigner
import e.a.a.a.log.AppLog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * Built once on first use and shared by every loadImage call, which copies it into a new
 * RequestOptions so that caller tweaks never change this instance.
 */
private val defaultOptions = lazy {
    RequestOptions()
        .centerCrop()
}

/**
 * Request options extensions, listeners
 */
fun Context.glide(): RequestManager {
    return Glide.with(this)
}

fun View.glide(): RequestManager {
    return Glide.with(this)
}

fun Fragment.glide(): RequestManager {
    return Glide.with(this)
}

/**
 * listener方法新增处理能力，处理图片加载完成消息
 * @see RequestBuilder.listener
 */
@SuppressLint("CheckResult")
@CheckResult
fun <T : Any> RequestBuilder<T>.listener(
    onFailed: ((
        e: GlideException?,
        model: Any?,
        target: Target<T>?,
        isFirstResource: Boolean
    ) -> Boolean)?,
    onSuccess: ((
        resource: T,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ) -> Boolean)?
): RequestBuilder<T> {
    return listener(object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>?,
            isFirstResource: Boolean
        ): Boolean {
            // A missing lambda counts as not handled (false), so Glide still carries on with its
            // own failure handling on the target.
            return onFailed?.invoke(e, model, target, isFirstResource) ?: false
        }

        override fun onResourceReady(
            resource: T,
            model: Any?,
            target: Target<T>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // A missing lambda yields false, so Glide hands the resource to the target as usual.
            return onSuccess?.invoke(resource, model, target, dataSource, isFirstResource) ?: false
        }
    })
}

/**
 * 加载一般图片
 * loadImage
 * @param [onFailed] 加载失败
 * @param [onSuccess] 加载成功
 * @param [options] 设置参数
 * @see [ImageView]
 */
fun ImageView.loadImage(
    url: String?,
    onFailed: (() -> Unit)? = null,
    onSuccess: ((Drawable) -> Unit)? = null,
    options: (RequestOptions.() -> Unit)? = null
) {
    val requestOptions = RequestOptions()
        .apply(defaultOptions.value).apply {
            options?.invoke(this)
        }
    // For a null or empty URL, any pending load is cleared so that it cannot overwrite the view
    // later. Then errorPlaceholder is shown, or errorId if no placeholder drawable is set.
    if (url.isNullOrEmpty()) {
        glide().clear(this)
        requestOptions.errorPlaceholder?.let {
            setImageDrawable(it)
        } ?: setImageResource(requestOptions.errorId)
        return
    }
    // Only exceptions thrown while building or starting the request reach onFailure. Asynchronous
    // load failures arrive in onLoadFailed instead.
    runCatching {
        glide().asDrawable().load(url)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    onFailed?.invoke()
                    // Returning false keeps Glide's own error handling, so the configured error
                    // image still appears after the callback runs.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onSuccess?.invoke(resource)
                    return false
                }
            })
            .into(this)
    }.onFailure {
        requestOptions.errorPlaceholder?.let {
            setImageDrawable(it)
        } ?: setImageResource(requestOptions.errorId)
    }
}

/**
 * 加载圆角图片
 * @see [com.bumptech.glide.load.resource.bitmap.BitmapTransformation]
 */
fun ImageView.loadRoundImage(
    url: String?,
    radius: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        context.resources.displayMetrics
    ).toInt(),
    onFailed: (() -> Unit)? = null,
    onSuccess: ((Drawable) -> Unit)? = null,
    options: (RequestOptions.() -> Unit)? = null
) {
    // Caller options run after the crop-plus-corners transform, so they can override it. The
    // default radius is 4dp in pixels, which is 11 px at density 2.75.
    loadImage(url, onFailed, onSuccess) { transform(CenterCrop(), RoundedCorners(radius)).apply { options?.invoke(this) } }
}

/**
 * 加载鉴权图片
 */
@SuppressLint("CheckResult")
@CheckResult
fun RequestManager.loadSign(
    originUrl: String
): RequestBuilder<Drawable> {
    // The signed URL is what gets downloaded, while TokenGlideUrl keys the cache by originUrl, so
    // re-signing the same image does not miss the cache.
    return try {
        val url = TokenGlideUrl(
            originUrl,
            CdnUrlSigner.instance.signUrl(originUrl)
        )
        asDrawable().load(url)
    } catch (e: Exception) {
        AppLog.error("Glide", "load sign", e)
        load("x")
    }
}

/**
 * 缩略图加载,裁剪,圆角
 */
@SuppressLint("CheckResult", "NewApi")
fun ImageView.loadThumbnail(uri: Uri, radius: Int, size: Size) {
    // override fixes the decode size to size, whatever the view measures.
    context.glide().asDrawable().load(uri)
        .override(size.width, size.height)
        .apply(kotlin.run {
            RequestOptions().apply {
                transform(*arrayListOf<Transformation<Bitmap>>().apply {
                    add(CenterCrop())
                    // A radius of 0 or less skips rounding and leaves only the center crop.
                    if (radius > 0) {
                        add(RoundedCorners(radius))
                    }
                }.toTypedArray())
                dontAnimate()
            }
        }).into(this)
}
