/*
 * Covers the settings screen under Robolectric with the registry's account feature replaced by a
 * recording proxy. RecordingAccount.install swaps the proxy into the registry's lazy before each
 * test, and restore puts the registry back after it. Every test therefore starts with an empty
 * call log and a logged-out user unless it sets one. Tests open SettingActivity directly or from
 * the home icon, click rows and confirm dialogs by tag. They then check the page, the stored
 * SaladSpCache values and what the proxy was asked.
 */
package com.dormelia.salad

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.common.StorageDirs
import app.feature.FeatureRegistry
import app.feature.account.AccountFeature
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.dialog.ResolutionDialog
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.setting.SettingActivity
import com.dormelia.salad.setting.SettingItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import com.dormelia.salad.setting.R as SR

/**
 * The account feature as the registry hands it to the settings screen, for one test: it records
 * each call and lets a login check pass. Settings only hands logout, account deletion, login and
 * the member row to the feature; what the feature then does is the account part's.
 */
class RecordingAccount : InvocationHandler {
    /**
     * Each call is kept as its method name and arguments, in the order made. called() filters this
     * log by name.
     */
    val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * Null means logged out. isLoggedIn and getUserInfo both answer from this field, so a test
     * sets it before acting to be logged in.
     */
    var user: UserInfo? = null
    /**
     * The same LiveData is returned for both the user and the VIP info. A test that sets its value
     * plays the feature reporting a change of user.
     */
    val userLive = MutableLiveData<UserInfo?>()

    /**
     * The Proxy routes every AccountFeature method here, including methods the tests never name.
     */
    override fun invoke(proxy: Any, m: Method, args: Array<out Any?>?): Any? {
        // args is null for a method with no parameters, so it is read as an empty list.
        val a = args?.toList() ?: emptyList()
        calls += m.name to a
        // checkLogin runs the callback passed as its third argument, so the login check passes and
        // whatever it guarded goes ahead. Other methods get a default chosen by return type.
        // Primitive boolean and int need non-null values, because a proxy that returns null for a
        // primitive return type throws NullPointerException. Void methods always return null,
        // whatever the branch produced, such as checkLogin's callback result.
        return when (m.name) {
            "isLoggedIn" -> user != null
            "getUserInfo" -> user
            "getUserInfoLiveData", "getVipInfoLiveData" -> userLive
            "checkLogin" -> (a[2] as? Function0<*>)?.invoke()
            else -> when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        }.let { if (m.returnType == Void.TYPE) null else it }
    }

    /**
     * Gives the argument lists of every call to name. One tap on the member row, for example,
     * gives [[settings, "", "settings_click"]].
     */
    fun called(name: String) = calls.filter { it.first == name }.map { it.second }

    /**
     * Reflects into the registry's lazy. _value and initializer are the fields of Kotlin's
     * synchronized lazy, and a value written there is what later reads of accountFeature return.
     */
    companion object {
        private val lazy = FeatureRegistry.accountFeature
        private val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        private val init = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
        /**
         * Holds the lazy's value and initializer from before install. It is null when nothing is
         * installed, and then restore does nothing.
         */
        private var saved: Pair<Any?, Any?>? = null

        fun install(): RecordingAccount {
            // Both fields are saved first, so the lazy can be put back exactly as it was, read or
            // unread.
            saved = value.get(lazy) to init.get(lazy)
            val recorder = RecordingAccount()
            value.set(lazy, Proxy.newProxyInstance(AccountFeature::class.java.classLoader, arrayOf(AccountFeature::class.java), recorder))
            // Clearing the initializer leaves the lazy as Kotlin's lazy looks after its first
            // read, holding only the proxy.
            init.set(lazy, null)
            return recorder
        }

        fun restore() {
            // Writing both fields back returns the registry to its real feature, or to an unread
            // lazy, for other tests.
            saved?.let { value.set(lazy, it.first); init.set(lazy, it.second) }
            saved = null
        }
    }
}

/** Settings: opened from the home screen's settings icon, each row. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : SaladTestSupport() {

    /**
     * A new recorder is made per test, so its call log and user start empty.
     */
    private lateinit var account: RecordingAccount

    @Before
    fun accountFeature() {
        account = RecordingAccount.install()
    }

    /**
     * Runs after every test, whether it passed or failed, so no other test class sees the proxy.
     */
    @After
    fun registryAsBefore() = RecordingAccount.restore()

    /**
     * Opened with an explicit intent, which skips the home screen and its login check.
     */
    private fun openSettings(): SettingActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        idle()
        return settings
    }

    private fun row(activity: SettingActivity, id: Int) = activity.findViewById<SettingItemView>(id)!!

    private fun rightText(activity: SettingActivity, id: Int) =
        row(activity, id).findViewById<TextView>(SR.id.tvRightText)!!.text.toString()

    /**
     * Finds the dialog by fragment tag and taps its positive button. If no fragment has that tag,
     * the cast fails the test. Idling on both sides lets the dialog show and then lets its action
     * run.
     */
    private fun confirm(activity: SettingActivity, tag: String) {
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as MaterialAlertDialog
        dialog.requireView().findViewById<View>(com.dormelia.salad.core.R.id.btnPositive)!!.performClick()
        idle()
    }

    @Test
    fun settingsIconOnHomeOpensSettings() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().get()
        idle()
        // The home settings icon is ivLeftIcon from the core layout.
        home.findViewById<ImageView>(com.dormelia.salad.core.R.id.ivLeftIcon)!!.performClick()
        idle()
        // the account feature's login check came first, then the settings feature opened the page
        assertEquals(1, account.called("checkLogin").size)
        assertTrue(HomeSpCache.isSettingOn)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, started.component!!.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java, started).setup().get()
        idle()
        // These are the values a fresh install shows: the version, 480P, a cache size in MB, and
        // the watermark on.
        assertEquals("Ver 1.0", rightText(settings, SR.id.settingVersion))
        assertEquals("480P", rightText(settings, SR.id.settingResolution))
        assertTrue(rightText(settings, SR.id.settingCache).endsWith(" MB"))
        assertTrue(row(settings, SR.id.settingWatermark).switcher.isChecked)
        // a new user is logged out: login shows, the account rows do not
        assertEquals(View.VISIBLE, settings.findViewById<View>(SR.id.tvSettingLogin)!!.visibility)
        assertEquals(View.GONE, settings.findViewById<View>(SR.id.tvSettingLogout)!!.visibility)
        assertEquals(View.GONE, row(settings, SR.id.settingDestroy).visibility)
        settings.findViewById<View>(SR.id.tvSettingLogin)!!.performClick()
        // Login is handed to the feature's openAccountSettings.
        assertEquals(1, account.called("openAccountSettings").size)
    }

    @Test
    fun resolutionIsTheOnePreferenceTheExportReads() {
        // the device's AVC decoder and encoder, which the 1080 check asks about
        for (encoder in listOf(false, true)) {
            // One AVC codec is added for decoding and one for encoding, each at 1920 by 1080. The
            // loop's flag gives them the names avc.false and avc.true.
            val format = android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setIsEncoder(encoder).setColorFormats(intArrayOf(0x7f420888)).build()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.$encoder")
                .setIsEncoder(encoder).setCapabilities(caps).build())
        }
        // The codecs are in place before the page opens.
        val settings = openSettings()
        row(settings, SR.id.settingResolution).performClick()
        idle()
        // The dialog is found by its Resolution tag. Tapping p720 and then the sure button chooses
        // 720P.
        val dialog = settings.supportFragmentManager.findFragmentByTag("Resolution") as ResolutionDialog
        dialog.requireView().findViewById<View>(SR.id.p720)!!.performClick()
        dialog.requireView().findViewById<View>(SR.id.btnResolutionSure)!!.performClick()
        idle(500)
        // 720P is stored as 1 in both resolution values, and the row text follows the stored
        // value.
        assertEquals(1, SaladSpCache.selectResolution2)
        assertEquals(1, SaladSpCache.selectResolution)
        // the page follows the stored value
        assertEquals("720P", rightText(settings, SR.id.settingResolution))
        // The sure button also takes the dialog off the screen.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun watermarkTurnsOffOnlyWhenLoggedIn() {
        val settings = openSettings()
        val switch = row(settings, SR.id.settingWatermark).switcher
        // Turning the switch off while logged out is refused. It springs back on, the stored value
        // stays true, and the feature's requireLogin gets the activity, an empty string and the
        // event name.
        switch.performClick()
        idle(400)
        // logged out: back on, and the account feature asks for a login
        assertTrue(switch.isChecked)
        assertTrue(SaladSpCache.addWatermark2)
        assertEquals(listOf(settings, "", "settings_watermark_click"), account.called("requireLogin").single())

        // Once a user is set, the same tap turns the switch off and stores false.
        account.user = UserInfo(id = "u1", login = UserInfo.Login(mobile = "86-13812345678"))
        switch.performClick()
        assertFalse(switch.isChecked)
        assertFalse(SaladSpCache.addWatermark2)
    }

    @Test
    fun accountRowsGoThroughTheAccountFeature() {
        // The user is set before the page opens, so the page first draws logged in.
        account.user = UserInfo(id = "u1", login = UserInfo.Login(mobile = "86-13812345678"))
        val settings = openSettings()
        // The account row masks the mobile number. From 86-13812345678 the part after the dash is
        // kept, with its first three and last four digits shown and the middle four as stars.
        assertEquals("138****5678", rightText(settings, SR.id.settingAccount))
        assertEquals(View.VISIBLE, settings.findViewById<View>(SR.id.tvSettingLogout)!!.visibility)
        assertEquals(View.GONE, settings.findViewById<View>(SR.id.tvSettingLogin)!!.visibility)

        // The member row hands the activity, an empty string and its event name to the feature's
        // open.
        row(settings, SR.id.settingMember).performClick()
        assertEquals(listOf(settings, "", "settings_click"), account.called("open").single())

        // addWatermark is cleared before logout and again before deletion, and addWatermark2 is
        // asserted true after each action.
        SaladSpCache.addWatermark = false
        settings.findViewById<View>(SR.id.tvSettingLogout)!!.performClick()
        // The feature's logout is called only after the LogoutSureDialog is confirmed.
        confirm(settings, "LogoutSureDialog")
        assertEquals(1, account.called("logout").size)
        assertTrue(SaladSpCache.addWatermark2)

        SaladSpCache.addWatermark = false
        row(settings, SR.id.settingDestroy).performClick()
        confirm(settings, "AccountDestroyDialog")
        // Deleting the account clears the feature's user through setUserInfo(null), once, after
        // the AccountDestroyDialog is confirmed.
        assertEquals(listOf(null), account.called("setUserInfo").single())
        assertTrue(SaladSpCache.addWatermark2)

        // the feature reports the logout: the page shows the logged-out rows
        account.userLive.value = null
        // The page observes userLive, so a null value hides the account row and shows login again.
        idle()
        assertEquals(View.GONE, row(settings, SR.id.settingAccount).visibility)
        assertEquals(View.VISIBLE, settings.findViewById<View>(SR.id.tvSettingLogin)!!.visibility)
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun chineseFeedbackOpensTheProductsPage() {
        // Under the zh-rCN qualifier, feedback starts a page directly with its address in the
        // urlString extra.
        val settings = openSettings()
        row(settings, SR.id.settingFeedback).performClick()
        assertEquals("https://support.qq.com/product/287321", shadowOf(settings).nextStartedActivity.getStringExtra("urlString"))
    }

    @Test
    fun pagesCacheAndDeviceId() {
        val settings = openSettings()
        // Privacy and terms start WebViewActivity with their pages on the test host, each read
        // from the next started intent.
        settings.findViewById<View>(SR.id.settingPrivate)!!.performClick()
        var started = shadowOf(settings).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("$host/h5/privacy.html", started.getStringExtra("urlString"))
        settings.findViewById<View>(SR.id.settingTerm)!!.performClick()
        started = shadowOf(settings).nextStartedActivity
        assertEquals("$host/h5/protocol.html", started.getStringExtra("urlString"))

        // outside China, feedback shows the dialog that copies the address
        row(settings, SR.id.settingFeedback).performClick()
        idle()
        // In the default locale, feedback shows a MaterialAlertDialog tagged FeedbackDialog
        // instead of starting a page.
        assertTrue(settings.supportFragmentManager.findFragmentByTag("FeedbackDialog") is MaterialAlertDialog)

        // A 2048-byte file in the cache dir gives the clear something to delete. The wait needs
        // both the file gone and a toast shown.
        val cached = File(StorageDirs.cacheDir(), "old.mp4").apply { writeBytes(ByteArray(2048)) }
        row(settings, SR.id.settingCache).performClick()
        waitFor("cache cleared") { !cached.exists() && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(settings.getString(SR.string.setting_clear_cache_done), ShadowToast.getTextOfLatestToast())

        // ten taps on the version copy the device id and the last project
        com.dormelia.salad.core.data.CommSP.lastProjectId = "p42"
        idle(5000)
        val clipboard = settings.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is checked empty before each tap, so taps one to nine copy nothing and the
        // copy comes with the tenth.
        repeat(10) {
            assertFalse(clipboard.hasPrimaryClip())
            row(settings, SR.id.settingVersion).performClick()
            Thread.sleep(2)
        }
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The copied text starts with the device_id label and ends with the last project id set
        // above.
        assertTrue(copied, copied.startsWith(settings.getString(SR.string.device_id) + ": "))
        assertTrue(copied, copied.endsWith("projectId: p42"))
    }
}
