/*
 * Drives the settings page's coupon dialog under Robolectric against StubServer. Each test opens
 * SettingActivity, taps the member-code row to show CouponDialog, then types a code, taps Redeem
 * and asserts on the toast the answer leads to, the button's text color and which endpoints were
 * requested. Setup installs RecordingAccount and waits until ConfigManager's callback fires.
 * Teardown waits for the VIP refresh a redeem starts, resets the server's failure switch and
 * restores the account, so no state carries into the next test.
 */
package com.dormelia.salad

import android.content.Intent
import android.widget.EditText
import androidx.core.content.ContextCompat
import app.net.api.ConfigManager
import com.dormelia.salad.setting.CouponDialog
import com.dormelia.salad.setting.SettingActivity
import com.google.android.material.button.MaterialButton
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
import org.robolectric.shadows.ShadowToast
import server.StubServer
import com.dormelia.salad.setting.R as SR

/** The coupon dialog of the settings page, redeeming on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CouponTest : SaladTestSupport() {

    /**
     * Each test starts only after ConfigManager's registration callback has fired; the local done
     * flag is what waitFor polls for.
     */
    @Before
    fun loggedInUser() {
        RecordingAccount.install()
        var done = false
        ConfigManager.register { _, _, _ -> done = true }
        waitFor("session") { done }
    }

    /**
     * Order matters here. First the test waits, through ConfigManager's private refreshing field
     * read by reflection and through the VIP endpoint request, for the refresh to end. Only then
     * are the server flag and the account put back, so a refresh still running cannot act on the
     * next test's state.
     */
    @After
    fun registryAsBefore() {
        // the user info read after a redeem refreshes the VIP state: let it end in this test
        val refreshing = ConfigManager::class.java.getDeclaredField("refreshing").apply { isAccessible = true }
        waitFor("vip refresh") { !(refreshing.get(ConfigManager.instance) as Boolean) && requested("/app/v1/user/vip") }
        // A short extra idle lets callbacks queued after the refresh run before the account is
        // restored.
        idle(100)
        // Resets the failure switch that refusalsAndLengthsGetTheirMessages turns on, in case an
        // assertion failed before that test turned it off.
        StubServer.unavailable = false
        RecordingAccount.restore()
    }

    /**
     * Opens the dialog the way a user does: the member-code row is clicked and the dialog is found
     * under its class name as tag. The cast throws if no dialog was shown.
     */
    private fun openCoupon(): CouponDialog {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        idle()
        settings.findViewById<android.view.View>(SR.id.settingMemberCode)!!.performClick()
        idle()
        return settings.supportFragmentManager.findFragmentByTag(CouponDialog::class.java.name) as CouponDialog
    }

    /** Types the code, taps Redeem and waits for the toast the answer leads to. */
    private fun redeem(dialog: CouponDialog, code: String): String? {
        // ShadowToast.reset is called after the long idle, so the wait below only sees the toast
        // this redeem causes, not one left by a previous call.
        idle(3000)
        ShadowToast.reset()
        dialog.requireView().findViewById<EditText>(SR.id.settingCodeInput)!!.setText(code)
        // Real wall-clock time rather than Robolectric's clock, so a time-based guard on taps sees
        // the gap between redeems on the same dialog.
        Thread.sleep(510)
        dialog.requireView().findViewById<MaterialButton>(SR.id.detailMake)!!.performClick()
        waitFor("answer to $code") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun aCouponIsRedeemedForVip() {
        val dialog = openCoupon()
        val button = dialog.requireView().findViewById<MaterialButton>(SR.id.detailMake)!!
        dialog.requireView().findViewById<EditText>(SR.id.settingCodeInput)!!.setText("salad2024")
        // A 9-character code leaves the Redeem text white; the 13-character case in the next test
        // dims it to white_50.
        assertEquals(ContextCompat.getColor(dialog.requireContext(), SR.color.white), button.currentTextColor)

        // Cleared so requested only sees what this redeem sends.
        StubServer.clearRequests()
        assertEquals(text(SR.string.coupon_code_deal), redeem(dialog, "salad2024"))
        assertTrue(requested("/api/vip/coupon/redeem"))
        // A successful redeem dismisses the dialog.
        assertFalse(dialog.isAdded)
        // the user info is read again, with the VIP days the coupon gave
        waitFor("user info") { requested("/app/v1/user/info") }
    }

    @Test
    fun refusalsAndLengthsGetTheirMessages() {
        val dialog = openCoupon()
        // Each refusal has its own message, and the dialog stays open through all of them, as the
        // isAdded check below asserts.
        assertEquals(text(SR.string.coupon_code_not_exit), redeem(dialog, "NOSUCHCODE"))
        assertEquals(text(SR.string.coupon_code_expire), redeem(dialog, "OLDCODE"))
        assertEquals(text(SR.string.coupon_code_invalid), redeem(dialog, "DISABLED"))
        // With the server unreachable, the core module's generic network error is shown instead of
        // a coupon message.
        StubServer.unavailable = true
        assertEquals(text(com.dormelia.salad.core.R.string.error_network), redeem(dialog, "SALAD2024"))
        StubServer.unavailable = false
        assertTrue(dialog.isAdded)

        // 13 characters: the button is dimmed and nothing is sent
        StubServer.clearRequests()
        val button = dialog.requireView().findViewById<MaterialButton>(SR.id.detailMake)!!
        // Thirteen characters are rejected locally with coupon_code_error, and no redeem request
        // reaches the server.
        assertEquals(text(SR.string.coupon_code_error), redeem(dialog, "ABCDEFGHIJKLM"))
        assertEquals(ContextCompat.getColor(dialog.requireContext(), SR.color.white_50), button.currentTextColor)
        assertFalse(requested("/api/vip/coupon/redeem"))

        // The code succeeds once, which closes the dialog. The second attempt therefore needs a
        // freshly opened dialog and is answered as used twice.
        assertEquals(text(SR.string.coupon_code_deal), redeem(dialog, "SALAD2024"))
        assertEquals(text(SR.string.coupon_code_twice), redeem(openCoupon(), "SALAD2024"))
    }
}
