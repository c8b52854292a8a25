/*
 * These tests cover the pop-ups that HomeActivity shows once its content is in: the first-start
 * paywall in a Chinese locale, where it shows the server's price, and in a US locale, where it
 * buys through billing; and the operation pop-up on later starts. openHome builds the activity and
 * waits for its content, and shown<T> returns the first fragment of that type, or null. Which
 * pop-up a start shows depends on HomeSpCache flags (payWallShown, firstPopupShown, shownPopupIds)
 * and on OperationConfigModel.instance, and both persist in the JVM.
 * laterStartsShowTheNormalOperationPopupOnce therefore sets them before it starts home.
 */
package com.dormelia.salad

import android.view.View
import app.net.api.ConfigManager
import com.android.billingclient.api.BillingClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.home.dialog.OperateDialog
import com.dormelia.salad.home.dialog.PayWallDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The start paywall and the operation pop-up that home shows once its content is there. */
@RunWith(RobolectricTestRunner::class)
class HomePopupTest : SaladTestSupport() {

    /** Home as FlashActivity opens it on a later run (contract agreed, guide seen). */
    private fun openHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().get()
        // Content counts as loaded as soon as tabHolder is anything other than VISIBLE.
        waitFor("content") { home.findViewById<View>(com.dormelia.salad.home.R.id.tabHolder)!!.visibility != View.VISIBLE }
        return home
    }

    /**
     * The function is reified so that filterIsInstance can check T at runtime, and firstOrNull
     * gives null when no such fragment exists.
     */
    private inline fun <reified T : Fragment> HomeActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    @Test
    @Config(qualifiers = "zh-rCN")
    fun firstStartOpensThePaywallWithTheServersPrice() {
        val home = openHome()
        // The paywall is shown after a delay, so the activity idles before the lookup.
        idle(1000)
        val paywall = home.shown<PayWallDialog>()!!
        // Showing the paywall stores this flag, and a start that finds it set does not show the
        // paywall again.
        assertTrue(HomeSpCache.payWallShown)
        val price = paywall.requireView().findViewById<TextView>(com.dormelia.salad.home.R.id.tvPrice)!!
        // products.json: the year product (the default one) costs 98
        waitFor("price") { price.text.toString() == home.getString(com.dormelia.salad.home.R.string.pay_wall_subtitle_china, "98") }
        assertTrue(requested("/api/vip/getProductList"))
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun theForeignPaywallBuysTheYearProductThroughPlay() {
        val home = openHome()
        idle(1000)
        val paywall = home.shown<PayWallDialog>()!!
        // The purchase click needs a loaded product, so the test waits for productLiveData first.
        waitFor("product") { paywall.viewModel.productLiveData.value != null }
        // the test's own call: Play answers the purchase; the pay server checks the year product's purchase with Play
        BillingClient.answerNextPurchase("play-receipt-start")
        paywall.requireView().findViewById<View>(com.dormelia.salad.home.R.id.tvToPay)!!.performClick()
        // The dialog closes only after the purchase goes through.
        waitFor("paywall closed") { home.shown<PayWallDialog>() == null }
        // The first verify request sent to the pay server must name the year product.
        assertEquals("salad_vip_year", StubServer.requests().first { it.path == "/api/pay/verify" }.params.get("productId").asString)
        // The VIP state is set after verification, so the test polls for it.
        waitFor("vip") { ConfigManager.isVip() }
    }

    @Test
    fun laterStartsShowTheNormalOperationPopupOnce() {
        // Setting this flag by hand makes home treat this start as a later one and skip the
        // paywall.
        HomeSpCache.payWallShown = true
        // the operation config outlives a test in this JVM: read the data file's one
        waitFor("config") {
            // fetchConfig(true) runs again on every poll until the config holds a popup of type
            // "normal".
            OperationConfigModel.instance.fetchConfig(true)
            OperationConfigModel.instance.configData.value?.popupConfig?.any { it.type == "normal" } == true
        }
        // first call: only the flag is stored
        val first = openHome()
        // Idling gives any pop-up time to appear, so that the null checks below mean something.
        idle(1000)
        assertTrue(HomeSpCache.firstPopupShown)
        assertNull(first.shown<OperateDialog>())
        assertNull(first.shown<PayWallDialog>())

        val second = openHome()
        // The second start shows the operation pop-up; the test waits because its image is loaded
        // from the CDN.
        waitFor("operation pop-up") { second.shown<OperateDialog>() != null }
        assertEquals("popup_normal", second.shown<OperateDialog>()!!.popupConfig!!.id)
        assertTrue(requested("/cdn/img/popup.png"))
        // The pop-up's id is recorded once it is shown.
        assertEquals(setOf("popup_normal"), HomeSpCache.shownPopupIds.toSet())

        val third = openHome()
        idle(1000)
        // The third start finds popup_normal already in shownPopupIds and shows neither dialog.
        assertFalse(third.supportFragmentManager.fragments.any { it is OperateDialog || it is PayWallDialog })
    }
}
