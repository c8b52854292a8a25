/*
 * Runs after a successful purchase and receives a Boolean. In a fixed order on the calling thread
 * it closes the paywall's loading dialog, shows a success toast and reports an analytics element
 * event. For trial products it also logs an AppsFlyer start event. It then blocks briefly and
 * dismisses the paywall.
 */
package app.home.paywall

import android.content.res.Resources
import app.core.appsflyer.SaladAppsFlyer
import advance.statistic.AdvanceStatistic
import com.appsflyer.AppsFlyerLib
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.home.R
import com.dormelia.salad.home.dialog.PayWallDialog
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class PaySuccessHandler(private val payWallDialog: PayWallDialog) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        payWallDialog.loadingDialog?.dismiss()
        val subPaySuccess = R.string.sub_pay_success
        ToastUtils.checkToastState()
        try {
            ToastUtils.checkToastState()
            // Resolves the text through the toast view's context; the non-null assertion throws if
            // the toast has no view.
            ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(subPaySuccess))
        } catch (e: Resources.NotFoundException) {
            ToastUtils.show(subPaySuccess.toString())
        }
        val params = hashMapOf("element_id" to "vip_page_success")
        // The page value is a fixed prefix followed by the current product page type.
        params["page"] = "depth_test_start_VIP_bigvideo_" + ProductList.Product.pageType()
        params["content_id"] = "Cold"
        params["action"] = "success"
        AdvanceStatistic.reportElementMap(params)

        if (ProductList.Product.isTrial()) {
            val eventParams = emptyMap<String, Any>()
            // Throws IllegalArgumentException when the AppsFlyer wrapper is not initialized, which
            // skips the event, the pause and the dismiss below.
            require(SaladAppsFlyer.initialized) { "please call SaladAppsFlyer.init(context) first to init the sdk" }
            AppsFlyerLib.getInstance().logEvent(SaladAppsFlyer.applicationContext, "start_trail", eventParams, null)
        }

        // short blocking pause before the paywall closes
        runBlocking {
            delay(300)
        }
        // The paywall is dismissed only after the blocking pause ends.
        payWallDialog.dismiss()
    }
}
