/*
 * Checks what SaladApp sets up at start: the app context holder, toasts and a feedback shortcut.
 * It also checks that FlashActivity, with the contract agreed, fetches the config, registers a
 * user and logs a tracker event, and that OperationConfigModel can fetch again after a failed
 * request.
 */
package com.dormelia.salad

import app.common.AppContextHolder
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.hjq.toast.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import salad.base.core.common.config.ApiHost
import ui.common.ViewState

@RunWith(RobolectricTestRunner::class)
class SaladAppTest : SaladTestSupport() {

    @Test
    fun appStartSetsUpContextToastAndShortcut() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SaladApp)
        assertTrue(AppContextHolder.initialized)
        assertEquals(app, AppContextHolder.appContext)
        ToastUtils.show("hello")
        // Runs anything the toast library posted to the main looper before the latest toast is
        // read.
        idle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        val shortcuts = app.getSystemService(android.content.pm.ShortcutManager::class.java)!!.dynamicShortcuts
        val feedback = shortcuts.single { it.id == "id_feedback" }
        assertTrue(feedback.intent!!.getBooleanExtra("is_foreign_feedback", false))
    }

    @Test
    fun sdkStartFetchesConfigsAndSendsEventsToTheTrackers() {
        HomeSpCache.contractAgreed = true
        Robolectric.buildActivity(FlashActivity::class.java).setup()
        // Both requests are looked up in StubServer's request log, so their order does not matter.
        waitFor("remote config and account") { requested("/app/v1/config") && requested("/app/v1/user/register") }
        // the guide's first page reports its element event to the statistics trackers
        waitFor("guide event at the tracker") {
            ShadowLog.getLogsForTag("BDStatistics").any { it.msg.contains("element_id=homePage_start_next") }
        }
    }

    @Test
    fun operationConfigFetchesAgainAfterAFailure() {
        val model = OperationConfigModel.instance
        // A loopback address on port 9, where the request fails, so the fetch ends in LoadError.
        ApiHost.host = "http://127.0.0.1:9/"
        var finished = false
        model.fetchConfig(true) { finished = true }
        waitFor("failed fetch") { finished }
        assertTrue(model.uiState.value is ViewState.LoadError)
        // The host is restored before the second fetch, which is made without a completion
        // callback and checked through configData.
        ApiHost.host = host
        model.fetchConfig(true)
        waitFor("config from the server") { model.configData.value != null }
        assertNotNull(model.configData.value!!.ts)
    }
}
