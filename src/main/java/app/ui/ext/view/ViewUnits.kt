/*
 * Small view helpers: dp conversion with the system display density, a date formatter that returns
 * null instead of throwing on a bad pattern, and building a TextView's text in one block.
 */
package app.ui.ext.view

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** dp to pixels. */
fun Float.toDP(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * Rounds to the nearest pixel after scaling: 3 at density 2.625 is 7.875, which gives 8.
 */
fun Int.toIntDP(): Int = toFloat().toDP().roundToInt()

/** The date in [pattern], or null for a pattern that does not parse. */
fun Date.ymd(pattern: String): String? = runCatching { SimpleDateFormat(pattern, Locale.getDefault()).format(this) }.getOrNull()

/** Sets the text built by [block]. */
fun TextView.renderText(block: SpannableStringBuilder.() -> Unit) {
    // The block appends into a fresh builder, so the previous text is replaced, not extended.
    text = SpannableStringBuilder().apply(block)
}
