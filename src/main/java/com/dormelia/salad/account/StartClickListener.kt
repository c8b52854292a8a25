/*
 * Handles taps on the subscribe button by applying the same per-view 500 ms debounce, reporting a
 * purchase-click statistic, and then choosing one purchase route. With no network it only shows an
 * error toast. When VIP is enabled it starts a store purchase through PayManager for the selected
 * product. Otherwise it either runs a login check or opens the activity's pay dialog, depending on
 * the global config.
 */
package com.dormelia.salad.account

import android.view.View
import app.feature.FeatureRegistry
import app.net.api.ConfigManager
import app.common.AppContextHolder
import app.core.appsflyer.SaladAppsFlyer
import app.subscribe.LoginCheckAction
import app.subscribe.PayResultListener
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.ProductList
import app.pay.PayManager
import com.dormelia.salad.core.pay.SaladPayBean
import advance.statistic.AdvanceStatistic
import com.common.ui.ext.isNetConnected
import com.hjq.toast.ToastUtils

class StartClickListener(private val activity: SubscribeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val lastClickTime = view.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
        val now = System.currentTimeMillis()
        if (lastClickTime == null || (now - lastClickTime > CLICK_DELAY_TIME)) {
            view.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
            // Clears any toast still on screen before this tap's own toasts can appear.
            ToastUtils.cancel()
            AdvanceStatistic.instance.reportElementMap(
                hashMapOf(
                    "element_id" to "vip_page_buy",
                    "page" to ("vip_page_" + ProductList.Product.pageSuffix()),
                    "action" to activity.viewModel.fromSource
                ).also {
                    // The sub_element_id key is added only for a non-empty template id, so
                    // launches without one omit the key entirely.
                    if (activity.viewModel.templateId.isNotEmpty()) {
                        it["sub_element_id"] = activity.viewModel.templateId
                    }
                })
            if (ProductList.Product.isVipEnabled) {
                SaladAppsFlyer.logEvent("af_start_trial_click", emptyMap())
            }

            // The connectivity check comes after the statistic and trial event, so those are
            // reported even when the purchase is refused.
            if (!AppContextHolder.appContext.isNetConnected) {
                ToastUtils.show(R.string.error_network)
            } else if (ProductList.Product.isVipEnabled) {
                val product = activity.viewModel.selectedProduct.value
                // A null selection gets the same network-error toast as having no connection.
                if (product != null) {
                    val userInfo = ConfigManager.getUserInfo()
                    // A missing user info gives an empty userId. The token is read from
                    // SaladSpCache, and the result goes to a PayResultListener bound to this
                    // activity.
                    PayManager.pay(
                        SaladPayBean(
                            userId = userInfo?.id ?: "",
                            token = SaladSpCache.userToken,
                            purchaseTag = "c360_iap",
                            productId = product.productId
                        ), activity, PayResultListener(activity)
                    )
                } else {
                    ToastUtils.show(R.string.error_network)
                }
            } else {
                // A missing global config counts as no login required.
                val shouldLogin = ConfigManager.getGlobalConf()?.shouldLogin() ?: false
                if (shouldLogin) {
                    // At this point shouldLogin is always true, so the check is always asked to
                    // require login.
                    FeatureRegistry.accountFeature.value.checkLogin(
                        activity,
                        shouldLogin,
                        LoginCheckAction(activity, shouldLogin)
                    )
                } else {
                    activity.showPayDialog()
                }
            }
        }
    }

    companion object {
        //最大的连续点击时间间隔
        private const val CLICK_DELAY_TIME = 500L
    }
}
