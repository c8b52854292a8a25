package com.dormelia.salad.core.utils

import support.ui.kit.ext.showLoading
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

    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun dp2pxInt(dp: Int): Int = dp2px(dp.toFloat()).toInt()

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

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

    fun dpToPxFloat(value: Float): Float = value * Resources.getSystem().displayMetrics.density

    fun updateMargins(view: View, topMargin: Int) {
        val params = view.layoutParams as android.view.ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        view.layoutParams = params
    }

    /** Milliseconds as m:ss. */
    fun formatDuration(millis: Long): String = String.format("%d:%02d", millis / 60000, millis / 1000 % 60)

    fun saveBitmap(bitmap: android.graphics.Bitmap, path: String) = app.editor.preview.saveBitmap(bitmap, path)

    fun showLoadingDialog(activity: Activity): com.dormelia.salad.core.dialog.SaladLoadingDialog =
        activity.showLoading()
}
