/*
 * Collects stateless helpers for the screens: dp-to-pixel conversion from the system display
 * metrics, margin edits on layout params, text building through Span, and thin wrappers over other
 * app code for formatting, bitmaps, dialogs, JSON and backend calls. The teardown hooks keep no
 * state, so they may be called in any order.
 */
package com.dormelia.salad.core.utils

import android.app.Activity
import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import com.dormelia.salad.core.span.Span
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Screen size and dp helpers shared by the core screens.
 */
object DensityUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For 3 dp at density 2.625 that
     * gives 7.875, then 8.375, then 8, while dp2pxInt truncates the same value to 7.
     */
    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun dp2pxInt(dp: Int): Int = dp2px(dp.toFloat()).toInt()

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Returns null when SimpleDateFormat rejects the pattern, because runCatching turns its
     * exception into a failure.
     */
    fun formatDate(date: java.util.Date, pattern: String): String? =
        runCatching { java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date) }.getOrNull()

    /** Builds the styled message text that [builder] appends to a [Span]. */
    fun buildMessage(context: Context?, builder: Span.() -> Unit): CharSequence = Span().apply(builder).builder

    /** Lets the clickable spans of a message react to taps. */
    fun makeLinksClickable(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun arrayOfViews(vararg views: View): List<View> = listOf(*views)

    /** Runs a suspending block and hands back its value. */
    suspend fun <T> withValue(block: suspend () -> T): T = block()

    /**
     * Hooks for the screens' teardown. No per-screen density state is kept here, so there is
     * nothing to release.
     */
    fun onActivityDestroyed(activity: Activity) {}

    fun onFragmentViewDestroyed(fragment: Fragment) {}

    fun releaseFragment(fragment: Fragment) {}

    fun dpToPx(value: Int): Int = dp(value)

    fun updateMargins(view: View, topMargin: Int) {
        // Throws ClassCastException unless the view already has margin params. Assigning the
        // params back makes the view request a new layout.
        val params = view.layoutParams as android.view.ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        view.layoutParams = params
    }

    /** Seconds (a song's length) as the music lists show them. */
    fun formatDuration(seconds: Long): String = app.common.util.format.formatDuration(seconds)

    fun saveBitmap(bitmap: android.graphics.Bitmap, path: String) = app.editor.preview.saveBitmap(bitmap, path)

    /**
     * Sets the margins chosen by sides (1 left, 2 top, 4 right, 8 bottom; 15 all four) on params,
     * given to the view, or in place on the view's own margin params when params is null.
     */
    fun setMargins(view: View, params: android.view.ViewGroup.MarginLayoutParams?, left: Int, top: Int, right: Int, bottom: Int, sides: Int) {
        // If no params are given and the view has no margin params, nothing changes. sides is a
        // bit mask, so 5 (1 + 4) sets only the left and right margins.
        val target = params ?: view.layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: return
        if (sides and 1 != 0) target.leftMargin = left
        if (sides and 2 != 0) target.topMargin = top
        if (sides and 4 != 0) target.rightMargin = right
        if (sides and 8 != 0) target.bottomMargin = bottom
        if (params != null) view.layoutParams = params
    }

    /**
     * Runs a backend call: its response, or the error that ended it (a BaseResp whose code is not
     * 200 counts as an error).
     */
    suspend fun <T> safeApiCall(block: suspend () -> T): app.salad.lib.common.result.ApiResult<T> = try {
        // unwrap is called only for BaseResp results, and its return value is dropped. Whatever it
        // throws becomes a Failure, like any other Exception from block.
        app.salad.lib.common.result.ApiResult.Success(block().also { (it as? com.dormelia.salad.core.network.BaseResp<*>)?.unwrap() })
    } catch (e: kotlin.coroutines.cancellation.CancellationException) {
        // Cancellation is rethrown rather than wrapped, so coroutine cancellation still reaches
        // the caller.
        throw e
    } catch (e: Exception) {
        app.salad.lib.common.result.ApiResult.Failure(e)
    }

    /** Shows the loading dialog over [activity] until it is dismissed. */
    fun showLoadingDialog(activity: Activity): com.dormelia.salad.core.dialog.SaladLoadingDialog? =
        com.dormelia.salad.core.dialog.SaladLoadingDialog.open(activity, null)

    /** A file name part that no other call gives: the time and a random UUID. */
    fun uniqueName(): String = "${System.currentTimeMillis()}_${java.util.UUID.randomUUID()}"

    /** [value] as JSON, through the app's Moshi and the value's adapter. */
    fun toJson(value: Any): String = app.config.AppConfig.moshi.adapter(value.javaClass).toJson(value)
}
