/*
 * Tests HomeActivity's title bar, back-to-exit, error view and the pop-ups it shows on start, plus
 * the home feature in FeatureRegistry. A failed start comes from turning StubServer.unavailable on
 * while the activity sets up and off once ErrorView reports an error. Requests are then cleared so
 * retries can be observed. The update test sets StubServer.updateUrl and refetches
 * OperationConfigModel until it asks for an update. Because that model is shared by tests in the
 * JVM, teardown refetches until the flag is off again.
 */
package com.dormelia.salad

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.feature.FeatureRegistry
import app.home.async.HomeLauncher
import com.dormelia.salad.core.dialog.UpdateDialog
import com.dormelia.salad.core.widgets.ErrorView
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.HomeActivity
import com.hjq.toast.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.dormelia.salad.core.config.OperationConfigModel
import org.robolectric.android.controller.ActivityController
import server.StubServer

/** The home screen's title bar and states, its start pop-ups and the feature registry. */
@RunWith(RobolectricTestRunner::class)
class HomeBarTest : SaladTestSupport() {

    private fun openHome(): HomeActivity {
        val intent = homeIntent()
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    /**
     * Runs even when a test fails, so the next test finds a reachable server.
     */
    @After
    fun serverAsInItsDataFiles() {
        StubServer.unavailable = false
        if (StubServer.updateUrl != null) {
            StubServer.updateUrl = null
            // the operation config outlives the test in this JVM: leave the data file's one behind
            waitFor("config") {
                // fetchConfig(true) is called on every poll, and the loop ends once the fetched
                // config no longer asks for an update.
                OperationConfigModel.instance.fetchConfig(true)
                OperationConfigModel.instance.configData.value?.updateConfig?.isUpdate == false
            }
        }
    }

    /** Home opened while the server cannot be reached, until its error view shows. */
    private fun homeWithFailedLoad(controller: ActivityController<HomeActivity>): ActivityController<HomeActivity> {
        StubServer.unavailable = true
        // Setup runs with the server down, and waitFor polls until the error view is in its error
        // state.
        val home = controller.setup().get()
        waitFor("error view") { home.findViewById<ErrorView>(R.id.evHome)!!.isError() }
        StubServer.unavailable = false
        // Later requested checks only see calls made after the error was shown.
        StubServer.clearRequests()
        return controller
    }

    /**
     * The same on a freshly built controller, for tests that only need the activity.
     */
    private fun homeWithFailedLoad(): HomeActivity {
        return homeWithFailedLoad(Robolectric.buildActivity(HomeActivity::class.java, homeIntent())).get()
    }

    @Test
    fun failedLoadShowsTheErrorViewAndRetryReloads() {
        val home = homeWithFailedLoad()
        // Tapping the error view retries: the config and then the templates are requested again,
        // and the error view hides.
        home.findViewById<ErrorView>(R.id.evHome)!!.performClick()
        waitFor("config") { requested("/app/v1/operation/config") }
        waitFor("templates") { requested("/app/v1/templates") }
        waitFor("content") { home.findViewById<ErrorView>(R.id.evHome)!!.visibility == View.GONE }
        assertTrue(home.findViewById<View>(com.dormelia.salad.home.R.id.vpTemplateList)!!.isShown)
    }

    @Test
    fun wifiSettingsFromTheErrorViewReloadOnReturn() {
        val controller = homeWithFailedLoad(Robolectric.buildActivity(HomeActivity::class.java, homeIntent()))
        val home = controller.get()
        home.findViewById<View>(com.dormelia.salad.core.R.id.btnNetworkError)!!.performClick()
        // The network-error button opens the system Wi-Fi settings by action, with no component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).nextStartedActivity.action)
        // Leaving is simulated with the controller. Nothing is requested while stopped, and the
        // restart and resume bring the reload.
        controller.pause().stop()
        assertFalse(requested("/app/v1/operation/config"))
        controller.restart().resume()
        waitFor("reload") { requested("/app/v1/operation/config") }
    }

    @Test
    fun operationConfigAskingForAnUpdateOpensTheUpdatePage() {
        StubServer.updateUrl = "$host/cdn/salad.apk"
        // as on a device, only an activity the manifest declares starts
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val intent = homeIntent()
        // a new process fetches the operation config; this one may still hold an earlier test's
        waitFor("config") {
            OperationConfigModel.instance.fetchConfig(true)
            OperationConfigModel.instance.configData.value?.updateConfig?.isUpdate == true
        }
        // Home is set up only after the config asks for an update, so its start opens UpdateDialog
        // with the configured url.
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(UpdateDialog::class.java.name, started.component!!.className)
        assertEquals("$host/cdn/salad.apk", started.getStringExtra("url"))
    }

    @Test
    fun titleBarAndBackTwiceToExit() {
        val home = openHome()
        idle()
        val title = home.findViewById<TextView>(com.dormelia.salad.core.R.id.tvTitle)!!
        assertEquals(home.getString(com.dormelia.salad.home.R.string.home_salad_title), title.text.toString())
        // VIP goes to the account feature's purchase page
        home.findViewById<ImageView>(com.dormelia.salad.core.R.id.ivRightIcon)!!.performClick()
        idle()
        assertEquals(com.dormelia.salad.account.SubscribeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The first back press only shows a toast and keeps home open; the second finishes it.
        home.onBackPressed()
        assertEquals(home.getString(com.dormelia.salad.home.R.string.home_click_to_exit_app), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeFeatureOpensHomeThroughTheRegistry() {
        // A set-up FlashActivity serves as the context home is opened from.
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        val feature = FeatureRegistry.homeFeature.value
        assertTrue(feature is HomeLauncher)
        feature.openHome(flash)
        val started = shadowOf(flash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        // The started intent carries FLAG_ACTIVITY_CLEAR_TOP, so an existing home is brought
        // forward instead of a second one being stacked.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
