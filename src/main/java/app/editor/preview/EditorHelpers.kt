/*
 * Rounding, dp-to-pixel conversion from the system display density, text spans, uri kind tests,
 * video metadata, JPEG saving, plan replacement and JSON export. The uri tests defer to Utils and
 * CountryCodes. Several names are aliases of one function: dp2px, toIntDP and Int.dpToPx all reach
 * dpToPx. The same goes for Float.toDP and dpToPxFloat.
 */
package app.editor.preview

import android.animation.TimeInterpolator
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.SpannableStringBuilder
import android.util.Property
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator
import android.widget.TextView
import app.codec.MoviePlanManager
import app.common.CountryCodes
import app.common.Utils
import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult
import app.util.BitmapUtils
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.squareup.moshi.Moshi
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

// Small helpers the editor's files call from several packages; one home for them.

fun Float.toRoundedInt(): Int = roundToInt()

/**
 * roundToInt rounds halves up and throws IllegalArgumentException on NaN.
 */
fun Double.toRoundedInt(): Int = roundToInt()

/**
 * Rounds to two decimals through hundredths: 1.236 gives 123.6, then 124, then 1.24f.
 */
fun Double.roundTo2(): Float = (this * 100).roundToInt() / 100f

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
 * 0.5, so 28 px.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Left unrounded, so 1.5 dp at density 3 gives 4.5.
 */
fun dpToPxFloat(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

/**
 * JvmName keeps this extension and the top-level dpToPx(Int) from clashing as the same JVM
 * signature.
 */
@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

@JvmName("floatDpToPxFloat")
fun Float.dpToPxFloat(): Float = dpToPxFloat(this)

/**
 * The display width in pixels from the system metrics.
 */
fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun Int.dp2px(): Int = dpToPx(this)

fun Float.toDP(): Float = dpToPxFloat(this)

fun Int.toIntDP(): Int = dpToPx(this)

/**
 * Builds a new formatter on every call, in the default locale.
 */
fun Date.ymd(pattern: String): String? = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

fun TextView.setSpanText(builder: SpannableStringBuilder.() -> Unit) {
    // Replaces the whole text with a new builder filled by the lambda.
    text = SpannableStringBuilder().apply(builder)
}

fun TextView.renderText(builder: SpannableStringBuilder.() -> Unit) = setSpanText(builder)

/** A frame type ("horizontal" or "vertical") that lies wide. */
fun String.isHorizontal(): Boolean = CountryCodes.isHorizontal(this)

/** A width / height ratio that stands upright. */
fun isVertical(ratio: Float): Boolean = ratio < 1f

/**
 * True for every extension in Utils' video set. It tests the uri's path, or the whole string when
 * the path is null.
 */
fun String.isMP4(): Boolean = Utils.isVideoPath(Uri.parse(this).path ?: this)

fun String.isLocalUri(): Boolean = Utils.isLocalUri(this)

/**
 * Any string starting with "http", so "https" too.
 */
fun String.isNetworkUri(): Boolean = startsWith("http")

/**
 * Local uris are typed by the resolver, anything else by the extension of its path.
 */
fun String.isVideoUri(): Boolean = if (isLocalUri()) Utils.isLocalVideo(this) else Utils.isVideoUrl(this)

fun String.isVideoFile(): Boolean = Utils.isVideoPath(this)

fun isContentUri(uri: String): Boolean = uri.startsWith("content://")

/**
 * release runs in finally, so the retriever is finished even when reading throws. The milliseconds
 * duration is multiplied by 1000, so 2500 becomes 2500000.
 */
fun MediaMetadataRetriever.getVideoInfo(): BitmapUtils.VideoInfo = try {
    // A missing or non-numeric entry reads as 0.
    fun read(key: Int) = extractMetadata(key)?.toLongOrNull() ?: 0L
    BitmapUtils.VideoInfo(
        read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
        read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
        read(MediaMetadataRetriever.METADATA_KEY_DURATION) * 1000
    )
} finally {
    release()
}

fun getVideoInfoFromPath(path: String): BitmapUtils.VideoInfo = BitmapUtils.probeVideo(path)

fun saveBitmap(bitmap: Bitmap, path: String) {
    // Creates missing parent directories first. If that fails, the stream opening below throws.
    File(path).parentFile?.mkdirs()
    // Always JPEG at quality 90, whatever the path's extension; use closes the stream.
    FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}

/**
 * True when the slot already held that uri, so the preview needs no rebuild.
 */
fun MoviePlanManager.applyReplace(data: ReplaceData, result: ReplaceResult): Boolean =
    CountryCodes.applyReplacement(this, data, result)

/** The plan as the engine reads it: JSON of the whole response. */
fun MoviePlanResponse.toJsonValidated(): String =
    Moshi.Builder().build().adapter(MoviePlanResponse::class.java).toJson(this)

/**
 * Lets an animator drive a Drawable's alpha, whose range is 0 to 255.
 */
object AnimProperties {
    val DRAWABLE_ALPHA: Property<Drawable, Int> = object : Property<Drawable, Int>(Int::class.java, "alpha") {
        override fun get(drawable: Drawable): Int = drawable.alpha

        override fun set(drawable: Drawable, value: Int) {
            drawable.alpha = value
        }
    }
}

object Interpolators {
    /**
     * The standard "ease" cubic curve: a quick start that slows into the end.
     */
    val scaleInterpolator: TimeInterpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
    /**
     * Default tension, so it passes its end value and then settles back.
     */
    val pulseInterpolator: TimeInterpolator = OvershootInterpolator()
}
