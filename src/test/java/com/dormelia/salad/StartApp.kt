/*
 * Walks the app from its launcher activity to the output screen as a new user would, building each
 * next activity from the intent the previous one started. Before launch it fills DCIM/Camera with
 * four PNGs and a video, registers the media provider, and grants storage. It also sets free space
 * and a media duration. On the way it accepts the contract, passes the guide, closes the paywall,
 * picks a template and a location, visits settings, picks three photos and exports. shot() saves a
 * PNG of each screen under target/screens, numbered in that order.
 */
package com.dormelia.salad

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.MediaListFragment
import com.dormelia.salad.editor.render.export.ExportActivity
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.dormelia.salad.output.OutputActivity
import com.dormelia.salad.home.detail.HomeDetailActivity
import media.StubMediaProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.setting.SettingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): boots SaladApp from the manifest with the stand-in server running,
 * launches the launcher activity as Android does, goes where a new user goes, and writes a PNG of
 * each screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp : SaladTestSupport() {

    /**
     * The path is relative to the working directory, and the directory is created with each test
     * instance.
     */
    private val dir = File("target/screens").apply { mkdirs() }

    /**
     * Draws the activity's decor view, then draws each open DialogFragment's window on top.
     * Dialogs live in windows of their own, which the decor view does not draw.
     */
    private fun shot(activity: Activity, name: String) {
        // Time is let pass first, so the picture shows the screen after it has settled.
        idle(300)
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view has not been laid
        // out and is 0 wide or high.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Under the native graphics mode set on the class, this draw writes real pixels into the
        // bitmap.
        root.draw(canvas)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
            ?.mapNotNull { it.dialog?.window?.decorView }?.forEach { d: View ->
                canvas.drawColor(Color.argb(120, 0, 0, 0))
                // Each dialog gets a translucent black layer and is centred. For a 720-wide bitmap
                // and a 600-wide dialog, x moves by 60. save and restore keep that move from
                // carrying over to the next dialog.
                canvas.save()
                canvas.translate((bmp.width - d.width) / 2f, (bmp.height - d.height) / 2f)
                d.draw(canvas)
                canvas.restore()
            }
        // The quality of 100 has no effect for PNG, which is lossless.
        File(dir, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png (${activity.javaClass.simpleName})")
    }

    @Test
    fun start() {
        // a device with a few photos and a video, served by the media provider stand-in
        Robolectric.setupContentProvider(StubMediaProvider::class.java, "media")
        // Four 64 by 48 images, each filled with a single colour, are named IMG_0 to IMG_3.
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        for ((i, color) in listOf(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW).withIndex()) {
            File(camera, "IMG_$i.png").outputStream().use {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        // The video is copied from stubs/server/cdn/video, and true overwrites a copy left by an
        // earlier run.
        File("stubs/server/cdn/video/clip.mp4").copyTo(File(camera, "VID_1.mp4"), true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // free space for the plan's files, and a player that plays its music
        org.robolectric.shadows.ShadowStatFs.registerStats(app.common.StorageDirs.cacheDir(), 100_000, 50_000, 50_000)
        // The player reports 30 000 ms for every media it opens and prepares with no delay.
        // registerStats above gives cacheDir 100 000 blocks, with 50 000 free and available.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30_000, 0) }
        // The launcher intent comes from the package manager, as on a real start, so the manifest
        // decides what opens. It is built as FlashActivity.
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        val flash = Robolectric.buildActivity(FlashActivity::class.java, launcher).setup().get()
        shot(flash, "1-contract")
        // The contract is the only dialog at first start. Its positive button accepts it, and the
        // guide follows.
        val contract = flash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        contract.requireView().findViewById<View>(com.dormelia.salad.core.R.id.btnPositive)!!.performClick()
        idle(800)
        shot(flash, "2-guide-1")
        flash.findViewById<View>(R.id.btnNext)!!.performClick()
        shot(flash, "3-guide-2")
        // Thread.sleep lets wall-clock time, and not only looper time, pass between the two Next
        // taps.
        Thread.sleep(510)
        flash.findViewById<View>(R.id.btnNext)!!.performClick()
        // The next activity's class is loaded by name from the flash screen's intent, so the walk
        // follows whatever class that screen starts.
        val intent: Intent = shadowOf(flash).nextStartedActivity
        val home = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        // Home counts as loaded once the templates have been requested.
        waitFor("home content") { requested("/app/v1/templates") }
        // a new user's first home start opens the start paywall after 1 s; closing it shows home
        idle(1000)
        shot(home, "4-paywall")
        val paywall = (home as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // Closing the paywall by its close icon leaves home on top for the next picture.
        paywall.requireView().findViewById<View>(com.dormelia.salad.home.R.id.ivPayWallClose)!!.performClick()
        shot(home, "5-home")

        // a template of the grid, its detail, Make: the album picker over the device's media
        val grid = findGrid(home.window.decorView)!!
        // Each grid item is scrolled into view, so it is bound, and then tapped. The loop stops at
        // the first started intent whose templateId is tpl_travel_01.
        var opened: Intent? = null
        for (position in 0 until grid.adapter!!.itemCount) {
            grid.scrollToPosition(position); idle()
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            opened = shadowOf(home).nextStartedActivity
            if (opened?.getStringExtra("templateId") == "tpl_travel_01") break
        }
        // The detail screen is ready once its view model holds the selected template.
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, opened).setup().get()
        waitFor("template") { detail.homeViewModel.selectedTemplate != null }
        shot(detail, "6-detail")
        detail.findViewById<View>(com.dormelia.salad.home.R.id.btnDetailMake)!!.performClick()
        idle()
        // the template is made in several places: the first one
        val cities = detail.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        idle()
        // The first location row is picked, and then the location button starts the album.
        cities.requireView().findViewById<RecyclerView>(com.dormelia.salad.home.R.id.rvLocation)!!
            .findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(com.dormelia.salad.home.R.id.tvLocation)!!.performClick()
        cities.requireView().findViewById<View>(com.dormelia.salad.home.R.id.btnLocation)!!.performClick()
        // peek leaves the intent in place, so the next line can still take it.
        waitFor("album screen") { shadowOf(detail).peekNextStartedActivity() != null }
        val album = Robolectric.buildActivity(AlbumContainerActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The album is ready once albumLive has a value, and the extra idle lets the grid draw
        // before the picture.
        waitFor("media") { album.viewModel.albumLive.value != null }
        idle(700)
        shot(album, "7-album")

        // back on home, the settings icon: the account feature's login check, then the settings page
        home.findViewById<View>(com.dormelia.salad.core.R.id.ivLeftIcon)!!.performClick()
        // The settings page opens from the same home activity, which is still alive behind the
        // album.
        waitFor("settings") { shadowOf(home).peekNextStartedActivity() != null }
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shot(settings, "8-settings")

        // back in the album: three of the photos, Start; the editor uploads them and previews the plan the server made
        val mediaGrid = album.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<MediaListFragment>().first { it.isResumed }.requireView()
            .findViewById<RecyclerView>(com.dormelia.salad.editor.R.id.rvMediaList)!!
        // Positions are found from the adapter's items rather than from views. Only MediaItems
        // holding images count, the first three are tapped, and each is scrolled into view first.
        val items = (mediaGrid.adapter as com.dormelia.salad.editor.album.Adapter).items
        for (position in items.indices.filter { (items[it] as? album.tasks.MediaItem)?.media?.isImage == true }.take(3)) {
            mediaGrid.scrollToPosition(position)
            idle()
            tap(mediaGrid.findViewHolderForAdapterPosition(position)!!.itemView)
        }
        // Wall-clock time passes between the last photo tap and Start.
        Thread.sleep(510)
        album.findViewById<View>(com.dormelia.salad.editor.R.id.btnAlbumStart)!!.performClick()
        val editor = Robolectric.buildActivity(PreviewEditorActivity::class.java, shadowOf(album).nextStartedActivity).setup().get()
        // The editor has previewed the plan once its render progress view is gone.
        waitFor("the plan previewed") { editor.findViewById<View>(com.dormelia.salad.editor.R.id.editorRenderProgress)!!.visibility == View.GONE }
        shot(editor, "9-editor")

        // Export: the export screen renders the plan, then the output screen shows the video
        editor.findViewById<View>(com.dormelia.salad.editor.R.id.ibEditorExport)!!.performClick()
        waitFor("export screen") { shadowOf(editor).peekNextStartedActivity() != null }
        val export = Robolectric.buildActivity(ExportActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        // The output screen is started by the export screen, so this wait spans the whole render.
        waitFor("output screen") { shadowOf(export).peekNextStartedActivity() != null }
        val output = Robolectric.buildActivity(OutputActivity::class.java, shadowOf(export).nextStartedActivity).setup().get()
        shot(output, "10-output")
    }

    /**
     * A tap is sent as a down and up pair at the view's centre, in screen coordinates, and then
     * the looper is idled so the click is handled.
     */
    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Searches depth-first with children in order and returns the first shown rvTemplates. It
     * returns null when home has no such list on screen.
     */
    private fun findGrid(view: View): RecyclerView? {
        if (view is RecyclerView && view.id == com.dormelia.salad.home.R.id.rvTemplates && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
        return null
    }
}
