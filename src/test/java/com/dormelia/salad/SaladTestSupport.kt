/*
 * Base class for the Robolectric tests. Before each test it points the app's hosts at StubServer,
 * resets the server, uses reflection to reset the account manager singleton, and makes media
 * players emulate invalid-state errors. After each test it waits for the app scope's coroutines,
 * then clears process-wide caches, view model stores and the music database, so the next test
 * starts fresh. It also gives the tests idle and waitFor, which advance the main looper while
 * background threads run, plus builders for photos, the home intent and the preview editor.
 */
package com.dormelia.salad

import android.os.Looper
import androidx.lifecycle.LiveData
import app.common.AppContextHolder
import com.hjq.toast.ToastUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import salad.base.core.common.config.ApiHost
import server.StubServer
import java.time.Duration
import android.content.Intent
import android.graphics.Bitmap
import app.common.StorageDirs
import app.download.PreDownloadHolder
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Shared by the tests: the stand-in server, the app's host setting pointed at it, and the
 * process-wide state that a real process would not keep from one start to the next.
 */
abstract class SaladTestSupport {

    companion object {
        /**
         * Started once per test JVM on first use; every test reuses the same server and URL.
         */
        val host: String by lazy { StubServer.start() }
    }

    @Before
    fun pointHostAtStandInServer() {
        // the host's own last resort for an exception no thread caught (GL, MediaCodec and other work that cannot
        // run under Robolectric): logged; without it the crash reporter ends the whole test process
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: $e") }
        // Both the app's API host and the payment module's host must point at the server.
        ApiHost.host = host
        app.pay.net.NetConfig.host = host
        // each test is a new device on a new server: no user, coupon use or project of an earlier test
        StubServer.resetState()
        // the account manager outlives a test in this process; a new start has no user, VIP answer or VIP check
        // of an earlier one (a VIP check or a posted value that the end of the last test cut off would wait for good)
        val manager = app.net.api.ConfigManager::class.java.getDeclaredField("lazyInstance")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        // Reset only when the lazy is already initialized; reading value otherwise would create
        // the manager here.
        if (manager.isInitialized()) {
            val m = manager.value as app.net.api.ConfigManager
            m.javaClass.getDeclaredField("refreshing").apply { isAccessible = true }.setBoolean(m, false)
            m.userId = ""
            // NOT_SET is LiveData's private empty marker; writing it into both data fields and
            // setting the version to -1 makes each LiveData look never set, so observers in a new
            // test get no value from the last one.
            val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
            fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
            for (data in listOf(m.vipInfo, m.userInfo, m.globalConf)) {
                field("mData").set(data, notSet)
                field("mPendingData").set(data, notSet)
                field("mVersion").setInt(data, -1)
            }
        }
        // a media player called in a state it does not allow goes to its error state, as on a device
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener { _, player ->
            player.invalidStateBehavior = org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        }
    }

    @After
    fun endProcess() {
        // this test's background work in the app's scope ends, and what it posts reaches the main thread, before the
        // next test resets the account manager: a value posted across that reset would reach the next test empty
        val work = com.common.util.ext.appScope.coroutineContext[kotlinx.coroutines.Job]!!
        // After 30 s the remaining children are cancelled, and the loop still waits for them to
        // complete.
        val end = System.currentTimeMillis() + 30_000
        while (work.children.any { !it.isCompleted }) {
            if (System.currentTimeMillis() > end) work.children.forEach { it.cancel() }
            idle(10)
            // The real sleep lets background threads progress while the looper is idled.
            Thread.sleep(10)
        }
        // Runs whatever the finished work posted to the main thread.
        idle()
        // SaladApp refuses a second context injection in one process; each test is a new start.
        AppContextHolder.initialized = false
        // the product list loaded by one start is not there at the next
        com.dormelia.salad.core.modle.ProductList.Product.current = null
        ToastUtils.strategy = null
        // the CDN key comes with the operation config of one start
        app.net.cdn.CdnUrlSigner.cdnKey = ""
        ToastUtils.toast = null
        // the app-wide view models (operation config, templates) live in static stores; a request
        // still running when a test ends would leave them loading for good
        clearStore(com.dormelia.salad.core.config.OperationConfigModel::class.java, "viewModelStore\$delegate")
        clearStore(com.dormelia.salad.home.TemplateViewModel::class.java, "storeHolder\$delegate")
        // the music history database is opened once per process; the next start begins with none
        val music = com.dormelia.salad.core.db.SaladDatabase.lazyDatabase
        // clearAllTables runs on a new thread, off the main thread, and join keeps the test from
        // ending before it is done.
        if (music.isInitialized()) Thread { music.value.clearAllTables() }.apply { start(); join() }
    }

    /**
     * Reads the static lazy store by its field name; a store never created is left alone, and
     * clear() clears its view models and empties it.
     */
    private fun clearStore(owner: Class<*>, field: String) {
        val store = owner.getDeclaredField(field).apply { isAccessible = true }.get(null) as Lazy<*>
        if (store.isInitialized()) (store.value as androidx.lifecycle.ViewModelStore).clear()
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks due by then; with 0 it runs
     * only what is already due.
     */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Idles the main looper while background work (network, IO dispatchers) finishes. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The 30 s limit is in real time, and a timeout throws IllegalStateException naming what
        // was awaited.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each round moves the looper clock 10 ms and sleeps 10 ms, so both posted main-thread
            // work and background threads progress.
            idle(10)
            Thread.sleep(10)
        }
    }

    /** The intent FlashActivity starts for home on a later run (contract agreed, guide seen). */
    fun homeIntent(): android.content.Intent {
        com.dormelia.salad.home.cache.HomeSpCache.contractAgreed = true
        com.dormelia.salad.home.cache.HomeSpCache.guideShown = true
        val flash = org.robolectric.Robolectric.buildActivity(com.dormelia.salad.flash.FlashActivity::class.java).setup().get()
        // nextStartedActivity below takes the intent off the queue, so a second call would not
        // find it.
        waitFor("home") { shadowOf(flash).peekNextStartedActivity() != null }
        return shadowOf(flash).nextStartedActivity
    }

    /** Photos in the media store, each a small PNG of its own colour. */
    fun photos(vararg colors: Int): ArrayList<MediaStoreMedia> = colors.mapIndexedTo(ArrayList()) { i, color ->
        MediaStoreMedia(100L + i, "image/png", 1_700_000_000L + i, "camera", 0f, 0f, 0f, 40, 30, 0, 1f).also {
            val png = ByteArrayOutputStream().also { out ->
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                    .compress(Bitmap.CompressFormat.PNG, 100, out)
            }.toByteArray()
            // Opening the photo's URI through the content resolver returns a new stream over the
            // same PNG bytes each time.
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(it.uri) { ByteArrayInputStream(png) }
        }
    }

    /**
     * The preview editor as the album's Start opens it (the extras album.tasks.DebouncedClickListener puts), on a
     * device with free space for the plan's files that plays the plan's music, with no download pending.
     */
    fun openEditor(projectId: String, template: Template, medias: ArrayList<MediaStoreMedia>, frameType: String = "vertical"):
            ActivityController<PreviewEditorActivity> {
        // No pending pre-download latch, so the editor does not wait on one.
        PreDownloadHolder.latch = null
        // The cache directory reports free space, so the plan's files can be written.
        ShadowStatFs.registerStats(StorageDirs.cacheDir(), 100_000, 50_000, 50_000)
        // Every media source the player opens reports a length of 30 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PreviewEditorActivity::class.java)
            .putExtra("projectId", projectId)
            .putExtra("template", template)
            .putExtra("scene", template.sceneGroups.first())
            .putParcelableArrayListExtra("images", medias)
            .putExtra("frame_type", frameType)
        return Robolectric.buildActivity(PreviewEditorActivity::class.java, intent).setup()
    }

    /**
     * True if StubServer's request list holds any request with exactly this path.
     */
    fun requested(path: String): Boolean = StubServer.requests().any { it.path == path }
}
