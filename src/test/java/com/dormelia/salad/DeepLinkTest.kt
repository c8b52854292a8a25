/*
 * Checks how push clicks and routed URIs turn into started activities under Robolectric. clickPush
 * broadcasts GPushMessageReceiver's click action with a message name and a target. FlashActivity
 * opens at once, and the target opens only after a second of scheduler time. routed sends a URI
 * through UriRouter and returns the next started intent, whose component and extras the tests
 * read. Routes that resolve to nothing start no activity.
 */
package com.dormelia.salad

import android.Manifest
import android.content.Intent
import com.dormelia.salad.editor.album.AlbumContainerActivity
import org.robolectric.Robolectric
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.home.HomeActivity
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver
import e.a.a.a.navigation.UriRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Push notification clicks and the deep links they carry. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : SaladTestSupport() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun clickPush(name: String, target: String) {
        // setPackage limits delivery of the broadcast to this app's receivers.
        app.sendBroadcast(
            Intent(GPushMessageReceiver.ACTION_CLICK).setPackage(app.packageName)
                .putExtra(GPushMessageReceiver.EXTRA_MESSAGE_NAME, name)
                .putExtra(GPushMessageReceiver.EXTRA_ACTION_TARGET, target)
        )
        // Runs the receiver's work on the main looper before the caller inspects started
        // activities.
        idle()
    }

    @Test
    fun pushClickOpensTheAppThenItsTargetAfterASecond() {
        clickPush("weekly", "salad://templateDetailPage/t1")
        assertEquals(FlashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Nothing else has started yet, because the target waits for the delay.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // Advancing the scheduler by 1000 ms releases the delayed target.
        idle(1000)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(HomeDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("t1", detail.getStringExtra("templateId"))
        // a template opened from a push is recorded as its source
        assertEquals("Push", AdvanceStatisticModel.get().source)
        // sourceId carries the push's message name.
        assertEquals("weekly", AdvanceStatisticModel.get().sourceId)
    }

    @Test
    fun pushWithoutTargetOnlyOpensTheApp() {
        // With an empty target, only FlashActivity has started even after the same one-second
        // delay.
        clickPush("news", "")
        idle(1000)
        assertEquals(FlashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    private fun routed(uri: String): Intent {
        // The intent is read right after route without idling, so these routes start their screen
        // within the call.
        UriRouter.route(uri)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun theAlbumLinkHandedToTheRunningHomeOpensTheAlbum() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup()
        // Storage read and write are granted before the link reaches home.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The album route yields a HomeActivity intent. Delivering it through newIntent makes home
        // already running when the link arrives.
        home.newIntent(routed("salad://album/tpl_friends_01"))
        // Every started intent is drained and remembered, since home may start other screens
        // first. The wait ends once AlbumContainerActivity appears among them.
        val started = mutableListOf<String?>()
        waitFor("the album") {
            shadowOf(app).nextStartedActivity?.let { started += it.component?.className }
            AlbumContainerActivity::class.java.name in started
        }
    }

    @Test
    fun routesOpenTheirScreens() {
        // Web URLs go to WebViewActivity with the full URL in urlString.
        routed("https://example.org/terms").let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://example.org/terms", it.getStringExtra("urlString"))
        }
        routed("salad://templateDetailPage/t2").let {
            assertEquals(HomeDetailActivity::class.java.name, it.component!!.className)
            assertEquals("t2", it.getStringExtra("templateId"))
        }
        routed("salad://album/t3").let {
            assertEquals(HomeActivity::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("salad://album", false))
            assertEquals("t3", it.getStringExtra("templateId"))
        }
        // an app that is not installed, and no store to show it: the user is told
        UriRouter.route("salad://app/org.example.absent")
        // The not-found toast needs some scheduler time, so the check follows idle(300).
        idle(300)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertEquals(app.getString(com.dormelia.salad.core.R.string.not_found_market), ShadowToast.getTextOfLatestToast())
        // a route no screen is registered for opens nothing
        UriRouter.route("salad://nowhere")
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
