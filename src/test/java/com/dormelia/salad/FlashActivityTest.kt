/*
 * Covers FlashActivity's start-up paths, steered and checked through HomeSpCache flags. On first
 * run, ContractDialog appears: agreeing stores contractAgreed, asks the server for market
 * activation and shows a guide ending in HomeActivity, while refusing kills the process. A later
 * run with both flags set goes straight home. The is_foreign_feedback extra instead shows a dialog
 * that copies the feedback address, or under a Chinese locale opens a web page. Dialogs are found
 * by fragment tag and their buttons clicked by id.
 */
package com.dormelia.salad

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import android.widget.TextView
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.home.dialog.ContractDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class FlashActivityTest : SaladTestSupport() {

    /**
     * A null intent builds the activity with Robolectric's default intent. idle runs what was
     * posted during creation, so dialogs are attached when looked up.
     */
    private fun launch(intent: Intent? = null): FlashActivity {
        val activity = Robolectric.buildActivity(FlashActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Throws if no fragment has that tag or it is not a MaterialAlertDialog.
     */
    private fun clickDialogButton(activity: FlashActivity, tag: String, id: Int) {
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as MaterialAlertDialog
        dialog.requireView().findViewById<View>(id)!!.performClick()
    }

    @Test
    fun firstRunAgreesThenShowsTheGuideAndOpensHome() {
        val activity = launch()
        // A fresh run starts with the contract not agreed.
        assertFalse(HomeSpCache.contractAgreed)
        clickDialogButton(activity, ContractDialog::class.java.name, com.dormelia.salad.core.R.id.btnPositive)
        // 800 ms of scheduler time lets the steps after agreement run.
        idle(800)
        assertTrue(HomeSpCache.contractAgreed)
        // no product list yet: the product check asks the server before the guide
        waitFor("market activation") { requested("/app/v1/market/active") }
        // guideShown is already stored while the guide is showing, before it is left.
        assertTrue(HomeSpCache.guideShown)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.clGuide)!!.visibility)
        val title = activity.findViewById<TextView>(R.id.tvGuide1)!!
        assertEquals(activity.getString(R.string.guide_content_2), title.text.toString())
        val next = activity.findViewById<View>(R.id.btnNext)!!
        next.performClick()
        assertEquals(activity.getString(R.string.guide_content_4), title.text.toString())
        // the button drops taps closer than 500 ms, by the wall clock
        next.performClick()
        // The second tap came within 500 ms of the first and started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        Thread.sleep(510)
        next.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Home replaces the splash: the activity finishes after starting it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingTheContractEndsTheProcess() {
        val activity = launch()
        clickDialogButton(activity, ContractDialog::class.java.name, com.dormelia.salad.core.R.id.btnNegative)
        // ShadowProcess records the kill of this process instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(HomeSpCache.contractAgreed)
    }

    @Test
    fun laterRunGoesStraightHome() {
        HomeSpCache.contractAgreed = true
        HomeSpCache.guideShown = true
        val activity = launch()
        // Home is started after asynchronous work, so the test polls instead of idling once.
        waitFor("home") { shadowOf(activity).peekNextStartedActivity() != null }
        // No contract dialog is shown once the contract was agreed.
        assertNull(activity.supportFragmentManager.findFragmentByTag(ContractDialog::class.java.name))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedbackShortcutShowsTheDialogThatCopiesTheAddress() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FlashActivity::class.java)
            .putExtra("is_foreign_feedback", true)
        val activity = launch(intent)
        // The feedback dialog's positive button copies the address to the clipboard.
        clickDialogButton(activity, "FeedbackDialog", com.dormelia.salad.core.R.id.btnPositive)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(activity.getString(com.dormelia.salad.core.R.string.feedback_email),
            clipboard.primaryClip!!.getItemAt(0).text.toString())
        // After the copy, the activity finishes within 600 ms of scheduler time.
        idle(600)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun chineseFeedbackShortcutOpensTheWebPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FlashActivity::class.java)
            .putExtra("is_foreign_feedback", true)
        val activity = launch(intent)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertNotNull(started.getStringExtra("urlString"))
        assertTrue(activity.isFinishing)
    }
}
