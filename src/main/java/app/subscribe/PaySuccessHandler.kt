/*
 * Completes a successful purchase on the main thread. It dismisses the loading dialog, shows the
 * success toast, reports the event, logs a trial start when the product is a trial, and then
 * closes the subscribe screen.
 */
package app.subscribe

import android.content.res.Resources
import app.core.appsflyer.SaladAppsFlyer
import com.common.util.ext.launchMain
import com.hjq.toast.ToastUtils
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.core.modle.ProductList
import kotlinx.coroutines.delay

internal class PaySuccessHandler(private val activity: SubscribeActivity) : (Boolean) -> Unit {
    override fun invoke(isVipOrSuper: Boolean) {
        launchMain {
            activity.loadingDialog2.dismiss()

            val msgId = R.string.sub_pay_success
            ToastUtils.checkToastState()
            try {
                ToastUtils.checkToastState()
                ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(msgId))
            } catch (e: Resources.NotFoundException) {
                ToastUtils.show(msgId.toString())
            }

            // If pageType() returned 2, page would be "vip_page_2"; sub_element_id is added below
            // only for a non-empty templateId.
            val params: MutableMap<String, String> = hashMapOf(
                "element_id" to "vip_page_success",
                "page" to "vip_page_" + ProductList.Product.pageType(),
                "content_id" to "normal",
                "action" to "success",
            )
            if (activity.viewModel.templateId.isNotEmpty()) {
                params["sub_element_id"] = activity.viewModel.templateId
            }
            AdvanceStatistic.instance.reportElementMap(params)

            if (ProductList.Product.isTrial()) {
                SaladAppsFlyer.logEvent("start_trail", emptyMap())
            }

            // delay suspends the coroutine without blocking the main thread, so finish comes about
            // 300 ms after reportElementMap is called.
            delay(300)
            activity.finish()
        }
    }
}
