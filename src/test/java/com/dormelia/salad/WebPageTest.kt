/*
 * Drives the web page activity as the settings page's privacy link opens it, then plays what a
 * browser engine would: page callbacks, answers to the app's JavaScript, bridge calls, SSL errors
 * and file chooser results. openPrivacy builds both activities in turn and hands the started
 * intent on, so every test starts on the same page. The JavaScript answers are cut from the served
 * page's own script. chooseImage walks the camera permission and choice dialog and returns the
 * intent the page started, which the test then answers.
 */
package com.dormelia.salad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.webview.SaladJsBridge
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.dormelia.salad.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import com.dormelia.salad.core.R as CR

/** The web page: the privacy page from settings, its SaladAndroid bridge, SSL errors, file upload. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest : SaladTestSupport() {

    /**
     * RecordingAccount is installed before each test and restored after it, so these two methods
     * must stay paired.
     */
    @Before
    fun accountFeature() {
        RecordingAccount.install()
    }

    @After
    fun registryAsBefore() = RecordingAccount.restore()

    /** The web page as the settings page's privacy link opens it. */
    private fun openPrivacy(): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        idle()
        settings.findViewById<View>(com.dormelia.salad.setting.R.id.settingPrivate)!!.performClick()
        // The click only records an intent; nextStartedActivity pops it, and building
        // WebViewActivity from it gives the page the extras settings put.
        val started = shadowOf(settings).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
        idle()
        return page
    }

    private fun webView(page: WebViewActivity) = page.findViewById<WebView>(CR.id.webView)!!

    @Test
    fun privacyPageLoadsAndItsBridgeAnswers() {
        val page = openPrivacy()
        val web = shadowOf(webView(page))
        assertEquals("$host/h5/privacy.html", web.lastLoadedUrl)
        // the stand-in server serves the page; its script answers the app's questions
        val html = URL(web.lastLoadedUrl).readText()
        // Lazily captures the object literal of "var name = {...};" up to the first "};", so "var
        // appConfig = {"a":1};" yields {"a":1}; a "};" inside the object would cut it short.
        fun script(name: String) = Regex("var $name = (\\{.*?\\});").find(html)!!.groupValues[1]

        // the page has loaded
        web.webViewClient.onPageStarted(webView(page), web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(webView(page), web.lastLoadedUrl)
        idle()
        // After the page finishes, the activity asks getAppConfig(); the callback gets the page's
        // appConfig literal as the script's result, and the title and share button follow from it.
        assertEquals("getAppConfig()", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(script("appConfig"))
        idle()
        assertEquals("隐私政策", page.findViewById<TextView>(CR.id.tvToolbarTitle)!!.text.toString())
        val share = page.findViewById<View>(CR.id.btnToolbarRight)!!
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        // The share button asks getShareConfig(), answered the same way from the page's
        // shareConfig.
        assertEquals("getShareConfig()", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(script("shareConfig"))
        idle()

        // the page's template link goes through the bridge to the template's detail page
        val link = Regex("gotoTemplateDetail\\('([^']+)'\\)").find(html)!!.groupValues[1]
        (web.getJavascriptInterface("SaladAndroid") as SaladJsBridge).gotoTemplateDetail(link)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(HomeDetailActivity::class.java.name, started.component!!.className)
        assertEquals("tpl_travel_01", started.getStringExtra("templateId"))
    }

    @Test
    fun certificateErrorOnlyOffersToCancel() {
        val page = openPrivacy()
        var cancelled = false
        // Only cancel is overridden, so the flag shows whether the dialog's button reached the
        // handler's cancel().
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        // SSL_UNTRUSTED is the case whose message, open_ssl_untrusted, the dialog must show.
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "c", "d"), "$host/h5/privacy.html")
        shadowOf(webView(page)).webViewClient.onReceivedSslError(webView(page), handler, error)
        idle()
        val alert = page.supportFragmentManager.findFragmentByTag("SaladSSLAlert") as MaterialAlertDialog
        assertEquals(page.getString(CR.string.open_ssl_untrusted),
            alert.requireView().findViewById<TextView>(CR.id.tvMessage)!!.text.toString())
        alert.requireView().findViewById<View>(CR.id.btnPositive)!!.performClick()
        assertTrue(cancelled)
    }

    /** The page asks for an image; the camera permission is granted and the user picks [which] (0 camera, 1 gallery). */
    private fun chooseImage(page: WebViewActivity, which: Int, chosen: (Array<Uri>?) -> Unit): Intent {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        shadowOf(webView(page)).webChromeClient.onShowFileChooser(webView(page), ValueCallback { chosen(it) }, params)
        idle()
        // The page must ask for CAMERA alone; single() fails on none or several. Robolectric does
        // not answer the request, so the test grants it and calls onRequestPermissionsResult
        // itself.
        val request = shadowOf(page).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        idle()
        // nextStartedActivityForResult pops the intent, so each call returns only what that call
        // started.
        return shadowOf(page).nextStartedActivityForResult.intent
    }

    @Test
    fun pageFileUploadTakesAPhotoOrPicksOne() {
        val page = openPrivacy()
        var chosen: Array<Uri>? = null
        val pick = chooseImage(page, 1) { chosen = it }
        assertEquals(Intent.ACTION_PICK, pick.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
        idle()
        assertEquals(photo, chosen!!.single())

        // the camera writes the photo where the app asked; it reaches the page through the file provider
        val capture = chooseImage(page, 0) { chosen = it }
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dormelia.salad.salad.fileprovider", output.authority)
        // a full-size photo (over the compressor's 100 KB), which the page gets as its smaller copy
        val pixels = java.util.Random(1).let { random -> IntArray(600 * 600) { random.nextInt() or 0xFF000000.toInt() } }
        // The test plays the camera and writes the photo to cacheDir/tempPhoto.jpg.
        File(app.common.StorageDirs.cacheDir(), "tempPhoto.jpg").outputStream().use {
            android.graphics.Bitmap.createBitmap(pixels, 600, 600, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, it)
        }
        // Cleared so the wait below sees only the camera answer, not the earlier gallery pick.
        chosen = null
        // The camera result carries no data intent; the page must take the photo from the file
        // written above.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null)
        waitFor("photo") { chosen != null }
        assertEquals(output.authority, chosen!!.single().authority)
        // The page's copy must be non-empty and strictly smaller than the file written, that is,
        // in 1 until its length.
        assertTrue(page.contentResolver.openInputStream(chosen!!.single())!!.use { it.readBytes().size } in 1 until File(app.common.StorageDirs.cacheDir(), "tempPhoto.jpg").length())
    }
}
