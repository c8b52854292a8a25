package com.dormelia.salad

import android.content.Intent
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push notification clicks and the deep links they carry. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : SaladTestSupport() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun clickPush(name: String, target: String) {
        app.sendBroadcast(
            Intent(GPushMessageReceiver.ACTION_CLICK).setPackage(app.packageName)
                .putExtra(GPushMessageReceiver.EXTRA_MESSAGE_NAME, name)
                .putExtra(GPushMessageReceiver.EXTRA_ACTION_TARGET, target)
        )
        idle()
    }

    @Test
    fun pushClickOpensTheAppThenItsTargetAfterASecond() {
        clickPush("weekly", "salad://templateDetailPage/t1")
        assertEquals(FlashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).peekNextStartedActivity())
        idle(1000)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(HomeDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("t1", detail.getStringExtra("templateId"))
        // a template opened from a push is recorded as its source
        assertEquals("Push", AdvanceStatisticModel.get().source)
        assertEquals("weekly", AdvanceStatisticModel.get().sourceId)
    }

    @Test
    fun pushWithoutTargetOnlyOpensTheApp() {
        clickPush("news", "")
        idle(1000)
        assertEquals(FlashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
