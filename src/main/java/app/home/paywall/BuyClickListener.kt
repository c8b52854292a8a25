/*
 * Handles the paywall buy button. A click within 500 ms of the last one recorded in the view's tag
 * is ignored. Otherwise the click is reported, a trial-click event is logged for trial products,
 * and the flow routes by network state and dialog.isForeign. Offline shows an error toast.
 * Non-foreign shows the pay dialog, after a login check when the global config asks for one.
 * Foreign starts a purchase through PayManager with a PayResultListener.
 */
package app.home.paywall

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.feature.FeatureRegistry
import app.net.api.ConfigManager
import app.core.appsflyer.SaladAppsFlyer
import app.common.AppContextHolder
import app.pay.PayManager
import advance.statistic.AdvanceStatistic
import com.appsflyer.AppsFlyerLib
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.pay.SaladPayBean
import com.dormelia.salad.home.dialog.PayWallDialog
import com.common.ui.ext.isNetConnected

class BuyClickListener(
    interval: Long,
    private val dialog: PayWallDialog,
    private val activity: FragmentActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        // A first click with no tag always passes. For clicks at 1000 and 1400 ms, the second is
        // dropped because 400 is not above 500, and the tag keeps 1000.
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            view.setTag(R.id.last_click_time, currentTime)
            val tagMap = hashMapOf("element_id" to "vip_page_buy")
            tagMap["page"] = "depth_test_start_VIP_bigvideo_" + ProductList.Product.pageType()
            tagMap["action"] = "home_page_start_click"
            // The click is reported before the network check, so offline clicks are counted too.
            AdvanceStatistic.reportElementMap(tagMap)

            if (ProductList.Product.isTrial()) {
                // require throws IllegalArgumentException if SaladAppsFlyer is not initialized,
                // which aborts the rest of the click.
                require(SaladAppsFlyer.initialized) {
                    "please call SaladAppsFlyer.init(context) first to init the sdk"
                }
                AppsFlyerLib.getInstance().logEvent(
                    SaladAppsFlyer.applicationContext,
                    "af_start_trial_click",
                    emptyMap<String, Any>(),
                    null
                )
            }

            if (!AppContextHolder.appContext.isNetConnected) {
                showToastSafely(com.dormelia.salad.home.R.string.error_network)
                return
            } else if (!dialog.isForeign) {//重定向的支付
                val globalConf = ConfigManager.getGlobalConf()
                // A missing global config counts as login not required.
                val loginOn = globalConf?.shouldLogin() ?: false
                if (loginOn) {
                    // On this path the pay dialog opens only from LoginCheckAction's callback.
                    FeatureRegistry.getAccountFeature().checkLogin(
                        activity,
                        loginOn,
                        LoginCheckAction(dialog, loginOn, activity)
                    )
                } else {
                    dialog.showPayDialog(activity)
                }
            } else {
                val selectedProduct = dialog.viewModel.productLiveData.value
                // If no product is selected yet, the same network-error toast is shown and the
                // click stops there.
                if (selectedProduct != null) {
                    // Missing user info falls back to an empty sender id.
                    val senderUserId = ConfigManager.getUserInfo()?.id ?: ""
                    val token = SaladSpCache.userToken
                    val saladPayBean = SaladPayBean(
                        senderUserId,
                        token,
                        purchaseTag = "c360_iap",
                        productId = selectedProduct.productId
                    )
                    PayManager.pay(saladPayBean, activity, PayResultListener(dialog, activity))
                } else {
                    showToastSafely(com.dormelia.salad.home.R.string.error_network)
                    return
                }
            }
        }
    }
}
