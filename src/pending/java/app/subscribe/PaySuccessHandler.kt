package app.subscribe

import android.content.res.Resources
import app.net.appsflyer.SaladAppsFlyer
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.core.modle.ProductList
import common.util.DensityUtils
import e.m.b.b.p0
import kotlinx.coroutines.delay

internal class PaySuccessHandler(private val activity: SubscribeActivity) : (Boolean) -> Unit {
    override fun invoke(isVipOrSuper: Boolean) {
        // The work runs on the main coroutine so the dialog, message and finish() touch the UI
        // safely.
        DensityUtils.launchMain {
            activity.loadingDialog2.value?.dismiss()

            val msgId = R.string.sub_pay_success
            p0.Q()
            try {
                p0.Q()
                p0.u0(p0.c_3.view.context.resources.getText(msgId))
            } catch (e: Resources.NotFoundException) {
                p0.u0(msgId.toString())
            }

            // The page value is "vip_page_" followed by the product page type.
            val params: MutableMap<String, Any> = hashMapOf(
                "element_id" to "vip_page_success",
                "page" to "vip_page_" + ProductList.Product.pageType(),
                "content_id" to "normal",
                "action" to "success",
            )
            // sub_element_id is only sent when it is non-empty.
            if (activity.getViewModel().subElementId.isNotEmpty()) {
                params["sub_element_id"] = activity.getViewModel().subElementId
            }
            AdvanceStatistic.instance.reportElementMap(params)

            if (ProductList.Product.isTrial()) {
                SaladAppsFlyer.logEvent("start_trail", emptyMap())
            }

            // The short delay lets the success message appear before the activity closes.
            delay(300)
            activity.finish()
        }
    }
}
