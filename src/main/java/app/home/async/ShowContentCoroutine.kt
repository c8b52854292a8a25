/*
 * Waits one second, then switches the home error view to its error state and stops the tab
 * shimmer. It then fades out the template pager, the template title and the shimmer tab.
 */
package app.home.async

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.animation.alphaOut
import com.dormelia.salad.core.widgets.ErrorView
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.R
import com.facebook.shimmer.ShimmerFrameLayout
import kotlinx.coroutines.delay

suspend fun showContent(activity: HomeActivity): Unit {
    // delay suspends rather than blocking, so this must be called from a coroutine.
    delay(1000)
    activity.findViewById<ErrorView>(R.id.evHome).error()
    activity.findViewById<ShimmerFrameLayout>(R.id.shimmerTab).hideShimmer()
    activity.findViewById<ViewPager>(R.id.vpTemplateList)!!.alphaOut()
    activity.findViewById<TextView>(R.id.tvTemplate)!!.alphaOut()
    activity.findViewById<ShimmerFrameLayout>(R.id.shimmerTab)!!.alphaOut()
}
