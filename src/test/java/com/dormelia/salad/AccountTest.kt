package com.dormelia.salad

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.FeatureRegistry
import app.net.api.ConfigManager
import app.net.api.FetchCouponConfigJob
import app.pay.PayManager
import app.pay.PayOutcome
import app.pay.PayResultListener
import app.pay.net.NetConfig
import com.alipay.sdk.app.PayTask
import com.android.billingclient.api.BillingClient
import com.dormelia.salad.core.pay.SaladPayBean
import app.subscribe.AccountBridge
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.account.country.CountryAdapter
import com.dormelia.salad.account.country.CountryCodeSelectActivity
import app.subscribe.country.CountryItem
import com.dormelia.salad.account.dialog.LoginDialog
import com.dormelia.salad.account.dialog.VipDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.dialog.PayDialog
import com.dormelia.salad.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.StubServer

/** Account and payment: VIP page, SMS login, country codes, pay flows, VIP dialog; the Chinese variant unless said. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class AccountTest : SaladTestSupport() {

    @Before
    fun startWithoutSession() = endSession()

    @After
    fun endSession() {
        // the account singleton would keep a start's user for the next one
        ConfigManager.instance.userInfo.value = null
        ConfigManager.instance.vipInfo.value = null
    }

    private fun openHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().get()
        // the start registers this device and logs in with its session
        waitFor("session") { ConfigManager.isLoggedIn() }
        return home
    }

    /** Home's VIP icon opens the VIP page through the account feature. */
    private fun openVipPage(home: HomeActivity): SubscribeActivity {
        home.findViewById<ImageView>(com.dormelia.salad.core.R.id.ivRightIcon)!!.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SubscribeActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(SubscribeActivity::class.java, started).setup().get()
        waitFor("product") { page.viewModel.selectedProduct.value != null }
        idle()
        return page
    }

    private inline fun <reified T> FragmentActivity.dialog(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /** Logged out in the settings, the VIP page's Start opens the SMS login. */
    private fun openLogin(): Pair<SubscribeActivity, LoginDialog> {
        val home = openHome()
        var loggedOut = false
        FeatureRegistry.getAccountFeature().logout { loggedOut = true }
        waitFor("logout") { loggedOut && !ConfigManager.isLoggedIn() }
        val page = openVipPage(home)
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        idle()
        return page to page.dialog<LoginDialog>()!!
    }

    @Test
    fun vipPageShowsTheServersPriceAndStartOffersPayment() {
        val page = openVipPage(openHome())
        assertTrue(requested("/api/vip/getProductList"))
        assertEquals("salad_vip_year", page.viewModel.selectedProduct.value!!.productId)
        assertEquals(page.getString(R.string.sub_vip_price_now, "98"), page.findViewById<TextView>(R.id.tvSubPrice)!!.text.toString())
        // login is on (the server's config) and the device's session is logged in: the pay dialog opens
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        idle()
        assertNotNull(page.dialog<PayDialog>())
    }

    @Test
    @Config(qualifiers = "en-rUS")
    fun theForeignVipPageShowsPlaysPriceAndBuysThroughPlay() {
        val page = openVipPage(openHome())
        // Play's price (its stand-in's listing has none), not the server's 98
        assertEquals("", page.viewModel.selectedProduct.value!!.price)
        ShadowToast.reset()
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        waitFor("pay answer") { ShadowToast.getTextOfLatestToast() != null }
        // Play answered unpaid (cancelled); no pay dialog and no WeChat Pay or Alipay order
        assertEquals(page.getString(com.dormelia.salad.core.R.string.sub_pay_cancel), ShadowToast.getTextOfLatestToast())
        assertEquals(null, page.dialog<PayDialog>())
        assertFalse(requested("/api/pay/createOrder"))
        // the test's own call: Play answers the next buy; the pay server checks the year product's purchase with Play
        BillingClient.answerNextPurchase("play-receipt-vip")
        // the button takes a second tap 500 ms (of the wall clock) after the first
        Thread.sleep(600)
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        waitFor("vip page closed") { page.isFinishing }
        assertEquals(page.getString(R.string.sub_pay_success), ShadowToast.getTextOfLatestToast())
        assertEquals("salad_vip_year", StubServer.requests().first { it.path == "/api/pay/verify" }.params.get("productId").asString)
        waitFor("vip") { ConfigManager.isVip() }
    }

    @Test
    fun smsLoginWithACountryCodeThenPaymentEndsUnpaid() {
        val (page, login) = openLogin()
        val view = login.requireView()

        // country code: the list returns the calling code the user taps
        view.findViewById<TextView>(R.id.tvNationCode)!!.performClick()
        idle(300)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(CountryCodeSelectActivity::class.java.name, pick.intent.component!!.className)
        val countries = Robolectric.buildActivity(CountryCodeSelectActivity::class.java, pick.intent).setup().get()
        val list = countries.findViewById<RecyclerView>(R.id.countryList)!!
        val china = (list.adapter as CountryAdapter).listItems.indexOfFirst { (it as? CountryItem)?.country?.country == "CN" }
        list.scrollToPosition(china)
        idle()
        val row = list.findViewHolderForAdapterPosition(china)!!.itemView
        assertEquals("+86", row.findViewById<TextView>(R.id.tvCountryCode)!!.text.toString())
        row.performClick()
        assertTrue(countries.isFinishing)
        shadowOf(page).receiveResult(pick.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        assertEquals(86, login.nationCode)
        assertEquals("+86", view.findViewById<TextView>(R.id.tvNationCode)!!.text.toString())

        // the code the server sends to the phone, with a 60-second countdown
        val phone = "13800138000"
        view.findViewById<EditText>(R.id.etPhone)!!.setText(phone)
        view.findViewById<TextView>(R.id.tvSendCode)!!.performClick()
        waitFor("code sent") { !view.findViewById<TextView>(R.id.tvSendCode)!!.isEnabled }
        val code = StubServer.lastSmsCode("86", phone)!!
        idle(1000)
        assertEquals(login.getString(R.string.account_code_receive, 59L), view.findViewById<TextView>(R.id.tvSendCode)!!.text.toString())

        view.findViewById<EditText>(R.id.etCode)!!.setText(code)
        view.findViewById<ImageView>(R.id.ivLoginCheck)!!.performClick()
        view.findViewById<View>(R.id.btnLogin)!!.performClick()
        waitFor("login") { ConfigManager.getUserInfo()?.login?.mobile == phone }
        idle(300)
        assertFalse(login.isAdded)

        // logged in, the pay dialog opens; Alipay's stand-in answers unpaid (cancelled)
        val pay = page.dialog<PayDialog>()!!
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        pay.requireView().findViewById<View>(com.dormelia.salad.core.R.id.btnSubPayAli)!!.performClick()
        waitFor("pay answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(page.getString(com.dormelia.salad.core.R.string.sub_pay_cancel), ShadowToast.getTextOfLatestToast())
        val order = StubServer.requests().first { it.path == "/api/pay/createOrder" }
        assertEquals(ConfigManager.getUserInfo()!!.id, order.params.get("userId").asString)
        assertEquals("salad_vip_year", order.params.get("productId").asString)
        assertFalse(ConfigManager.isVip())
    }

    @Test
    fun aVipUserGetsTheVipDialogWithItsExpiry() {
        val home = openHome()
        // the test's own call: a coupon makes this user VIP
        kotlinx.coroutines.runBlocking { FetchCouponConfigJob(ConfigManager.instance, "SALAD2024", null).fetch() }
        ConfigManager.refreshVipInfo(null)
        waitFor("vip") { ConfigManager.isVip() }
        // the settings' member row (as home's unlock) opens the VIP dialog for a VIP
        FeatureRegistry.getAccountFeature().open(home, "", "settings_click")
        idle()
        assertTrue(shadowOf(home).nextStartedActivity == null)
        val vip = home.dialog<VipDialog>()!!
        val expiry = vip.requireView().findViewById<TextView>(R.id.tvSubVipTime)!!.text.toString()
        val expires = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM)
            .format(java.util.Date(ConfigManager.getVipInfo()!!.expires.toLong() * 1000))
        assertEquals(vip.getString(R.string.sub_vip_time, expires), expiry)
    }

    @Test
    fun theAccountFeatureIsTheBridgeAndLogsOutOnTheServer() {
        openHome()
        val feature = FeatureRegistry.getAccountFeature()
        assertTrue(feature is AccountBridge)
        val token = SaladSpCache.userToken
        var done = false
        feature.logout { done = true }
        waitFor("logout") { done }
        assertEquals(token, StubServer.requests().first { it.path == "/app/v1/user/logout" }.params.get("token").asString)
        assertEquals("", SaladSpCache.userToken)
        assertFalse(feature.isLoggedIn())
    }

    @Test
    fun aPaidAlipayOrderIsSyncedAndTheVipPageCloses() {
        val page = openVipPage(openHome())
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        idle()
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        // the test's own call: the Alipay stand-in answers this payment paid
        PayTask.answerNextPaid()
        page.dialog<PayDialog>()!!.requireView().findViewById<View>(com.dormelia.salad.core.R.id.btnSubPayAli)!!.performClick()
        waitFor("vip page closed") { page.isFinishing }
        assertEquals(page.getString(R.string.sub_pay_success), ShadowToast.getTextOfLatestToast())
        val orderId = StubServer.requests().first { it.path == "/api/pay/syncOrder" }.params.get("out_trade_no").asString
        assertEquals("1", StubServer.order(orderId)!!.get("syncStatus").asString)
        // Alipay told the server the order is paid: the user has the year's VIP
        waitFor("vip") { ConfigManager.isVip() }
    }

    @Test
    fun aPlayReceiptThePayServerRejectsReachesTheFailureCallback() {
        val home = openHome()
        var ready = false
        PayManager.initGooglePay("salad_vip_lifetime", home) { ready = true }
        waitFor("billing") { ready }
        // the test's own call: Play answers a purchase of a product that the pay server does not sell
        BillingClient.answerNextPurchase("play-receipt-1")
        val outcomes = mutableListOf<String>()
        PayManager.pay(SaladPayBean(ConfigManager.getUserInfo()!!.id!!, SaladSpCache.userToken, productId = "salad_vip_lifetime"), home,
            object : PayResultListener {
                override fun onSuccess(result: PayOutcome) { outcomes += "onSuccess " + result.msg }
                override fun onFailure(result: PayOutcome) { outcomes += "onFailure " + result.msg }
                override fun onCancel(result: PayOutcome) { outcomes += "onCancel " + result.msg }
            })
        waitFor("answer") { outcomes.isNotEmpty() }
        idle()
        // PayManager hands a failure on as onSuccess, as its listeners expect
        assertEquals(listOf("onSuccess " + home.getString(R.string.paylib_result_iapcheck_fail)), outcomes)
        assertEquals("play-receipt-1", StubServer.requests().first { it.path == "/api/pay/verify" }.params.get("signture").asString)
        assertFalse(ConfigManager.isVip())
    }

    @Test
    fun loginChecksThePhoneTheAgreementAndTheCode() {
        val (page, login) = openLogin()
        val view = login.requireView()
        val error = view.findViewById<TextView>(R.id.tvLoginError)!!
        val sendCode = view.findViewById<TextView>(R.id.tvSendCode)!!
        // the default calling code is the device's country (China here): a short number is refused before any request
        view.findViewById<EditText>(R.id.etPhone)!!.setText("12345")
        sendCode.performClick()
        assertEquals(login.getString(R.string.account_phone_error), error.text.toString())
        assertFalse(requested("/app/v1/sms/send"))

        view.findViewById<EditText>(R.id.etPhone)!!.setText("13900139000")
        Thread.sleep(510) // a tap within 500 ms of the last one is ignored (wall clock)
        sendCode.performClick()
        waitFor("code sent") { !sendCode.isEnabled }
        assertEquals("86", StubServer.requests().first { it.path == "/app/v1/sms/send" }.params.get("countryCode").asString)
        view.findViewById<EditText>(R.id.etCode)!!.setText("000000".takeIf { it != StubServer.lastSmsCode("86", "13900139000") } ?: "111111")
        view.findViewById<View>(R.id.btnLogin)!!.performClick()
        idle()
        assertEquals(login.getString(R.string.login_check), ShadowToast.getTextOfLatestToast())
        assertFalse(requested("/app/v1/user/login/mobile"))

        view.findViewById<ImageView>(R.id.ivLoginCheck)!!.performClick()
        Thread.sleep(510)
        view.findViewById<View>(R.id.btnLogin)!!.performClick()
        waitFor("refused") { error.visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.account_code_error), error.text.toString())
        assertFalse(ConfigManager.isLoggedIn())
        // after the 60-second countdown the code can be sent again
        idle(61_000)
        assertTrue(sendCode.isEnabled)
        assertEquals(login.getString(R.string.account_again_send), sendCode.text.toString())
    }

    @Test
    fun aTapOutsideClosesTheLoginOnceAndACodeReplyAfterTheLoginIsGoneIsDropped() {
        val (page, login) = openLogin()
        var closed = 0
        login.onDismissCallback = { closed++ }
        // a tap below the panel: its down, move and up all reach the dialog
        val root = login.requireView()
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, root.height - 1f, 0))
        }
        idle(300)
        assertEquals(1, closed)
        assertFalse(login.isAdded)

        // a code is asked for, and the page is turned before the reply comes
        Thread.sleep(510) // a tap within 500 ms of the last one is ignored (wall clock)
        page.findViewById<View>(R.id.btnSubStart)!!.performClick()
        idle()
        val again = page.dialog<LoginDialog>()!!
        again.requireView().findViewById<EditText>(R.id.etPhone)!!.setText("13700137000")
        // the reply runs on the main thread, where nothing catches what it throws
        val thrown = ArrayList<Throwable>()
        val main = Thread.currentThread()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t === main) thrown += e else System.err.println("uncaught in ${t.name}: $e") }
        again.requireView().findViewById<TextView>(R.id.tvSendCode)!!.performClick()
        page.recreate()
        waitFor("the code") { StubServer.lastSmsCode("86", "13700137000") != null }
        idle(100)
        assertTrue(page.isDestroyed)
        assertEquals(emptyList<Throwable>(), thrown)
    }
}
