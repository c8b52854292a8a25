package com.dormelia.salad

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.dialog.MediaDialog
import com.dormelia.salad.editor.album.AlbumContainerActivity
import com.dormelia.salad.editor.album.LoadAlbumMediasViewModel
import com.dormelia.salad.editor.album.MediaListFragment
import com.dormelia.salad.editor.album.MediaPreviewActivity
import com.dormelia.salad.editor.album.widget.FrameTypeSelectDialog
import com.dormelia.salad.editor.album.widget.ResourceBoxDialog
import com.dormelia.salad.editor.album.widget.VideoClipDialog
import com.dormelia.salad.editor.album.widget.VideoClipHintDialog
import com.dormelia.salad.editor.R
import com.dormelia.salad.home.detail.HomeDetailActivity
import media.StubMediaProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The album picker, opened by the Make button of a template's detail page. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest : SaladTestSupport() {

    @Before
    fun deviceWithMedia() {
        Robolectric.setupContentProvider(StubMediaProvider::class.java, "media")
        val storage = Environment.getExternalStorageDirectory()
        val camera = File(storage, "DCIM/Camera").apply { mkdirs() }
        for (i in 1..7) image(File(camera, "IMG_$i.png"), if (i % 2 == 0) 40 else 30, 30)
        File("stubs/server/cdn/video/clip.mp4").copyTo(File(camera, "VID_1.mp4"), true)
        image(File(storage, "Pictures/Screenshots/shot.png").apply { parentFile!!.mkdirs() }, 30, 60)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun image(file: File, w: Int, h: Int) = file.outputStream().use {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    /** Template tpl_friends_01 (3 to 6 photos, horizontal or vertical): detail, Make, the album screen. */
    private fun openAlbum(): AlbumContainerActivity {
        val detailIntent = Intent(RuntimeEnvironment.getApplication(), HomeDetailActivity::class.java)
            .putExtra("templateId", "tpl_friends_01")
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, detailIntent).setup().get()
        waitFor("template") { detail.homeViewModel.selectedTemplate != null }
        detail.findViewById<View>(com.dormelia.salad.home.R.id.btnDetailMake)!!.performClick()
        waitFor("editor opened") { shadowOf(detail).peekNextStartedActivity() != null }
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(AlbumContainerActivity::class.java.name, started.component!!.className)
        val album = Robolectric.buildActivity(AlbumContainerActivity::class.java, started).setup().get()
        waitFor("media") { grid(album)?.adapter?.itemCount ?: 0 > 1 }
        return album
    }

    private fun grid(album: AlbumContainerActivity): RecyclerView? =
        album.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<MediaListFragment>().firstOrNull { it.isResumed }?.view?.findViewById(R.id.rvMediaList)

    private fun row(album: AlbumContainerActivity, position: Int): View {
        val grid = grid(album)!!
        grid.scrollToPosition(position)
        idle()
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun press(view: View, holdMillis: Long = 0) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(holdMillis)
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun <T> dialog(album: AlbumContainerActivity, type: Class<T>): T? =
        album.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull()

    @Test
    fun makeOpensThePickerWithTheAlbumsOfTheDevice() {
        val album = openAlbum()
        assertEquals("tpl_friends_01", album.template.id)
        assertEquals(com.dormelia.salad.core.data.CommSP.lastProjectId, album.projectId)
        // "all" first, then the camera folder, then the screenshots: a header row and the media of "all"
        assertEquals(1 + 9, grid(album)!!.adapter!!.itemCount)
        val title = album.findViewById<TextView>(R.id.tvAlbumTitle)!!
        assertEquals(album.getString(R.string.album_name_all), title.text.toString())
        val albums = album.findViewById<RecyclerView>(R.id.rVAlbumList)!!
        albums.measure(0, 0); albums.layout(0, 0, 1000, 1000)
        assertEquals(3, albums.adapter!!.itemCount)
        // choosing the screenshots album shows its one picture
        albums.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals("Screenshots", title.text.toString())
        assertEquals(1 + 1, grid(album)!!.adapter!!.itemCount)
    }

    @Test
    fun theDevicesMediaAreGroupedByFolderWithAHighlightPresetForVideos() {
        val model = LoadAlbumMediasViewModel(RuntimeEnvironment.getApplication())
        val buckets = kotlinx.coroutines.runBlocking { model.loadBuckets(true, true) }
        assertEquals(listOf("all", "Camera", "Screenshots"), buckets.map { it.name })
        assertEquals(listOf(9, 8, 1), buckets.map { it.mediaCount })
        val video = buckets[0].medias.single { it.isVideo }
        // a 1 s clip: the 2 s window from its middle does not fit, so it takes the whole clip
        assertEquals(1f, video.duration)
        assertEquals(0f, video.cutFrom)
        assertEquals(1f, video.cutTo)
        val images = kotlinx.coroutines.runBlocking { model.loadBuckets(true, false) }
        assertEquals(8, images[0].mediaCount)
    }

    @Test
    fun theSelectionStaysWithinTheTemplatesRangeAndTheFirstVideoShowsTheCutHint() {
        val album = openAlbum()
        val model = album.viewModel
        // the video comes first (newest) or anywhere: select every row until the range is full
        for (position in 1..9) press(row(album, position))
        assertEquals(6, model.selectedMedias.size)
        assertTrue(model.isFull())
        assertTrue(model.canJump())
        assertEquals("6", album.findViewById<TextView>(R.id.tvAlbumCounter)!!.text.toString())
        assertTrue(model.selectedMedias.any { it.isVideo } == (dialog(album, VideoClipHintDialog::class.java) != null))
        // unselecting one below the minimum leaves Start off
        model.selectedMedias.take(4).toList().forEach { media ->
            press(row(album, model.getMediaPosition(media)))
        }
        assertEquals(2, model.selectedMedias.size)
        assertFalse(model.canJump())
    }

    @Test
    fun theCutButtonStoresTheVideosHighlight() {
        val album = openAlbum()
        val medias = album.viewModel.albumLive.value!!.medias
        val position = medias.indexOfFirst { it.isVideo } + 1
        press(row(album, position))
        assertNotNull(dialog(album, VideoClipHintDialog::class.java))
        row(album, position).findViewById<View>(R.id.ivVideoCut)!!.performClick()
        idle()
        val clip = dialog(album, VideoClipDialog::class.java)!!
        clip.requireView().findViewById<View>(R.id.confirmVideoCut)!!.performClick()
        idle(400)
        val video = album.viewModel.selectedMedias.single()
        // a 1 s clip fills the 2 s highlight at half speed
        assertEquals(0.5f, video.speedTimes)
        assertEquals(0f, video.cutFrom)
        assertEquals(1f, video.cutTo)
    }

    @Test
    fun aLongPressPreviewsTheMedia() {
        val album = openAlbum()
        press(row(album, 1), 400)
        val started = shadowOf(album).nextStartedActivity
        assertEquals(MediaPreviewActivity::class.java.name, started.component!!.className)
        val media = started.getParcelableExtra<com.dormelia.salad.core.modle.MediaStoreMedia>("media")!!
        assertEquals(album.viewModel.albumLive.value!!.medias[0].uri, media.uri)
        assertTrue(album.viewModel.selectedMedias.isEmpty())
        val preview = Robolectric.buildActivity(MediaPreviewActivity::class.java, started).setup().get()
        assertFalse(preview.isFinishing)
    }

    @Test
    fun theFrameTypeDialogSetsTheProjectsFrame() {
        val album = openAlbum()
        idle(600)
        val frames = dialog(album, FrameTypeSelectDialog::class.java)!!
        frames.requireView().findViewById<View>(R.id.ivAlbumFrameVertical)!!.performClick()
        frames.requireView().findViewById<View>(R.id.btnAlbumFrameSelected)!!.performClick()
        idle()
        assertEquals("vertical", album.viewModel.frameTypeLive.value)
        assertTrue(album.viewModel.isLimitReached)
        assertEquals(
            album.getString(R.string.album_frame_switch, "vertical"),
            album.findViewById<TextView>(R.id.ivAlbumFrameSwitch)!!.text.toString()
        )
    }

    @Test
    fun theResourceBoxListsTheSelectionAndDeletesFromIt() {
        val album = openAlbum()
        press(row(album, 2))
        press(row(album, 3))
        album.findViewById<View>(R.id.albumResourceCounter)!!.performClick()
        idle()
        val box = dialog(album, ResourceBoxDialog::class.java)!!
        val list = box.requireView().findViewById<RecyclerView>(R.id.rvAlbumResource)!!
        // two chosen media, then the template's own places (photoNum 4 while below the minimum)
        assertEquals(2 + 4, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAlbumResourceItem)!!.performClick()
        idle()
        val preview = dialog(album, MediaDialog::class.java)!!
        idle(100)
        preview.requireView().findViewById<View>(R.id.btnMediaDelete)!!.performClick()
        idle()
        assertEquals(1, album.viewModel.selectedMedias.size)
        assertEquals(1 + 4, list.adapter!!.itemCount)
    }

    private fun chooseAlbum(album: AlbumContainerActivity, position: Int) {
        val albums = album.findViewById<RecyclerView>(R.id.rVAlbumList)!!
        albums.measure(0, 0); albums.layout(0, 0, 1000, 1000)
        albums.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun locatingABoxItemOfAnotherAlbumOpensThatAlbumAtIt() {
        val album = openAlbum()
        chooseAlbum(album, 2)
        press(row(album, 1))
        val shot = album.viewModel.selectedMedias.single()
        chooseAlbum(album, 1)
        assertEquals("Camera", album.viewModel.albumLive.value!!.name)
        album.findViewById<View>(R.id.albumResourceCounter)!!.performClick()
        idle()
        val box = dialog(album, ResourceBoxDialog::class.java)!!
        box.requireView().findViewById<RecyclerView>(R.id.rvAlbumResource)!!.findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.ivAlbumResourceItem)!!.performClick()
        idle(100)
        dialog(album, MediaDialog::class.java)!!.requireView().findViewById<View>(R.id.btnMediaLocation)!!.performClick()
        idle(400)
        // the album the picture was found in is shown again, scrolled to it, and the box is closed
        assertEquals(shot.extraInfo, album.viewModel.albumLive.value)
        assertTrue(album.viewModel.albumLive.value!!.medias.contains(shot))
        assertEquals(album.viewModel.getMediaPosition(shot), album.viewModel.indexLive.value)
        assertTrue(album.findViewById<TextView>(R.id.tvAlbumTitle)!!.text.toString() != "Camera")
        assertEquals(null, dialog(album, ResourceBoxDialog::class.java))
        assertEquals(1, album.viewModel.selectedMedias.size)
    }
}
