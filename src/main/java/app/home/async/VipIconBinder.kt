/*
 * Shows the VIP icon in an ImageView, with a click listener that accepts only taps spaced more
 * than 500 ms apart, tracked in the view's tag. Each accepted tap reports a click event for the
 * home_page_vip element. It then opens the template purchase flow through the account feature with
 * the source "home_top_click".
 */
package app.home.async

import android.view.View
import android.widget.ImageView
import advance.statistic.AdvanceStatistic
import app.feature.FeatureRegistry
import com.dormelia.salad.core.R
import com.dormelia.salad.home.HomeActivity

class VipIconBinder(private val activity: HomeActivity) : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) = with(imageView) {
        setImageResource(com.dormelia.salad.home.R.drawable.home_ic_vip)
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) = with(activity) {
                val lastClickTime = v.getTag(R.id.last_click_time) as? Long
                val new = System.currentTimeMillis()
                // For example, a second tap 400 ms later is ignored and the stored time stays the
                // same; a tap 600 ms later is accepted.
                if (null == lastClickTime || (new - lastClickTime) > 500L) {
                    v.setTag(R.id.last_click_time, new)
                    val view = v as ImageView
                    val map = HashMap<String, String>()
                    map["element_id"] = "home_page_vip"
                    map["action"] = "click"
                    AdvanceStatistic.reportElementMap(map)
                    val context = activity
                    val productId = ""
                    showVipDialog(context, productId)
                }
            }

            private fun showVipDialog(context: HomeActivity, productId: String) {
                FeatureRegistry.accountFeature.value.openTemplatePurchase(
                    context,
                    productId,
                    "home_top_click"
                )
            }
        })
    }
}
