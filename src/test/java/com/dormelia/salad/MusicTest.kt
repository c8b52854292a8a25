/*
 * These tests drive the music feature that FeatureRegistry hands out: opening on a tab, importing
 * songs from share text, playing and deleting earlier records, and using songs from the online
 * library. They also cover extracting audio from a device video. open builds MusicLibraryActivity
 * from the feature's intent, page<F> returns the one fragment of a type, row lays the list out so
 * that view holders exist, and returned reads the MusicItem the activity finished with.
 * earlierRecord seeds the "salad" Room database through a second instance opened on the same file,
 * and pickDeviceVideo sets up the media store and taps a video. The @Before method gives every
 * test free cache space and a media player that accepts any source.
 */
package com.dormelia.salad

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.viewpager2.widget.ViewPager2
import app.common.StorageDirs
import app.feature.FeatureRegistry
import app.feature.music.MusicPage
import app.feature.music.model.MusicItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.db.SaladDatabase
import com.dormelia.salad.editor.album.MediaListFragment
import com.dormelia.salad.music.DirectExtractActivity
import com.dormelia.salad.music.MusicLibraryActivity
import com.dormelia.salad.music.R
import com.dormelia.salad.music.fragment.MusicExtractFragment
import com.dormelia.salad.music.viewmodel.AudioExtractViewModel
import com.dormelia.salad.music.viewmodel.ExtractException
import com.dormelia.salad.music.fragment.MusicImportFragment
import com.dormelia.salad.music.fragment.MusicLibraryFragment
import com.dormelia.salad.music.fragment.MusicPageFragment
import com.dormelia.salad.music.fragment.TeachingDialog
import com.dormelia.salad.music.widget.MusicItemView
import com.dormelia.salad.music.widget.SlideMusicItemView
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import server.StubServer
import ui.common.ViewState
import java.io.File
import com.dormelia.salad.editor.R as EditorR

/** The music feature as the editor's Music state opens it: import by link, history, online library. */
@RunWith(RobolectricTestRunner::class)
class MusicTest : SaladTestSupport() {

    /**
     * Getters, so every use reads the current application and feature rather than a value kept
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val feature get() = FeatureRegistry.getMusicFeature()
    /**
     * The bytes of the stub CDN track; downloaded and seeded files are compared against them.
     */
    private val track = File("stubs/server/cdn/music/track.mp3").readBytes()

    @Before
    fun aDeviceWithSpaceThatPlaysAnyFile() {
        // At the cache directory there are 100,000 blocks, with 50,000 free and available, the
        // same figures the detail tests use.
        ShadowStatFs.registerStats(StorageDirs.cacheDir(), 100_000, 50_000, 50_000)
        // MediaInfo(2000, 0) gives every source a duration of 2,000 ms and no preparation delay,
        // because the provider ignores the data source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    private fun open(page: MusicPage): MusicLibraryActivity {
        // The project and template ids are the ones the editor would pass; the page picks the tab.
        val intent = feature.getMusicPageIntent(app, page, "project_1", "tpl_travel_01")
        val activity = Robolectric.buildActivity(MusicLibraryActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private inline fun <reified F> MusicLibraryActivity.page(): F =
        supportFragmentManager.fragments.filterIsInstance<F>().single()

    private fun MusicImportFragment.list() = requireView().findViewById<RecyclerView>(R.id.recordsRecycler)!!

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.records() = (adapter as BaseQuickAdapter<MusicItem, *>).data

    private fun RecyclerView.row(position: Int): SlideMusicItemView {
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView as SlideMusicItemView
    }

    private fun returned(activity: Activity): MusicItem {
        // Using a record must finish the activity with RESULT_OK.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The MusicItem travels as a serializable extra under the feature's musicScheme key.
        return shadowOf(activity).resultIntent.getSerializableExtra(feature.musicScheme) as MusicItem
    }

    /** A record as an earlier start of the app left it in the "salad" database, with its file. */
    private fun earlierRecord(name: String, source: String = "netease"): MusicItem {
        // The file goes into filesDir and holds the stub track, so later byte checks can match it.
        val file = File(app.filesDir, "$name.mp3").apply { writeBytes(track) }
        // time = 1 gives the record a fixed timestamp.
        val record = MusicItem("id_$name", name, "mp3", source, "", file.absolutePath).apply { time = 1 }
        // The path is read from the app's own database, so the second instance below opens the
        // same file.
        val path = SaladDatabase.lazyDatabase.value.openHelper.writableDatabase.path
        val earlier = Room.databaseBuilder(app, SaladDatabase::class.java, path).build()
        // The insert runs on a separate thread joined at once, because Room by default refuses
        // queries on the main thread.
        Thread { earlier.getDao().insert(record) }.apply { start(); join() }
        // Closing leaves the app's lazy instance as the only open connection when the screen
        // opens.
        earlier.close()
        return record
    }

    @Test
    fun theFeatureOpensTheLibraryOnTheAskedTab() {
        // EXTRACT_DIRECT leads to a separate activity instead of a library tab.
        assertEquals(DirectExtractActivity::class.java.name,
            feature.getMusicPageIntent(app, MusicPage.EXTRACT_DIRECT, "p", "t").component!!.className)
        val activity = open(MusicPage.MUSICS)
        val pagers = activity.findViewById<ViewPager2>(R.id.pagers)!!
        // The MUSICS page sits at pager index 1; clicking the take tab moves the pager to 2.
        assertEquals(1, pagers.currentItem)
        assertTrue(activity.findViewById<View>(R.id.tabMusics)!!.findViewById<View>(R.id.tab)!!.isSelected)
        activity.findViewById<View>(R.id.tabTake)!!.findViewById<View>(R.id.tab)!!.performClick()
        idle()
        assertEquals(2, pagers.currentItem)
        assertNotNull(activity.page<MusicExtractFragment>())
    }

    @Test
    fun linksPastedFromTheClipboardOrTypedAreImportedIntoTheHistory() {
        val pasted = "网易分享 https://music.163.com/song?id=1001 @网易云音乐"
        val typed = "网易另一首 https://music.163.com/song?id=1002 @网易云音乐"
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before the screen opens, so the paste pop-up has something to
        // offer.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", pasted))
        val activity = open(MusicPage.IMPORT)
        val screen = activity.page<MusicImportFragment>()
        val view = screen.requireView()
        // the clipboard is read once the window has focus
        idle(600)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pastePop)!!.visibility)
        view.findViewById<View>(R.id.btnPaste)!!.performClick()
        // The paste button copies the clipboard text into the link box unchanged.
        assertEquals(pasted, view.findViewById<EditText>(R.id.linkBox)!!.text.toString())
        view.findViewById<View>(R.id.buttonGo)!!.performClick()
        // A record appears only after the link has been parsed and its file downloaded, hence the
        // wait.
        waitFor("pasted song") { screen.list().records().size == 1 }

        view.findViewById<EditText>(R.id.linkBox)!!.setText(typed)
        view.findViewById<View>(R.id.buttonGo)!!.performClick()
        waitFor("typed song") { screen.list().records().size == 2 }
        // Each import calls both the share-parse endpoint and the song endpoint.
        assertTrue(requested("/app/v1/3rdparty_music/share_parse") && requested("/platform/song"))
        // each link is the song it names, with its own file
        val records = screen.list().records()
        // Two distinct paths show that the second import did not overwrite the first file.
        assertEquals(2, records.map { it.path }.toSet().size)
        assertEquals(setOf("网易分享", "网易另一首"), records.map { it.name }.toSet())
        for (record in records) {
            assertEquals("netease", record.source)
            assertTrue(File(record.path).readBytes().contentEquals(track))
        }
    }

    @Test
    fun aQqShareTextIsParsedFromThePageItsShortLinkLeadsTo() {
        val activity = open(MusicPage.IMPORT)
        val screen = activity.page<MusicImportFragment>()
        screen.requireView().findViewById<EditText>(R.id.linkBox)!!
            .setText("分享的歌曲 $host/platform/short?id=qq_001 （来自@QQ音乐）")
        // The short link points to the stub host's platform page.
        screen.requireView().findViewById<View>(R.id.buttonGo)!!.performClick()
        waitFor("song") { screen.list().records().size == 1 }
        val share = StubServer.requests().single { it.path == "/app/v1/3rdparty_music/share_parse" }
        // The share text sent to the server has the short link replaced by the song page it
        // redirects to; the rest of the text is kept.
        assertEquals("分享的歌曲 https://y.qq.com/song/qq_001 （来自@QQ音乐）", share.params.get("share").asString)
        // The source follows from the share text, not from the stub host's address.
        assertEquals("qq", screen.list().records().single().source)
    }

    @Test
    fun theHistoryOfAnEarlierStartIsShownAndUseReturnsTheMusic() {
        val record = earlierRecord("earlier")
        val activity = open(MusicPage.IMPORT)
        val list = activity.page<MusicImportFragment>().list()
        // The history loads from the database asynchronously.
        waitFor("history") { list.records().isNotEmpty() }
        assertEquals(listOf("earlier"), list.records().map { it.name })
        // The use button sits inside the sliding row's item view.
        list.row(0).item.useButton.performClick()
        idle()
        val result = returned(activity)
        // The returned item must be the seeded record, with the same id and file path.
        assertEquals(record.id, result.id)
        assertEquals(record.path, result.path)
    }

    @Test
    fun tappingARecordPlaysItAndTappingItAgainStops() {
        earlierRecord("song")
        val activity = open(MusicPage.IMPORT)
        val screen = activity.page<MusicImportFragment>()
        waitFor("history") { screen.list().records().isNotEmpty() }
        screen.list().row(0).item.performClick()
        // The first tap selects the record and starts playback.
        waitFor("playing") { screen.selectViewModel.playingData.value != null }
        val playing = screen.selectViewModel.playingData.value!!
        assertEquals("id_song", playing.item.id)
        assertTrue(playing.item.isPlaying)
        // Waiting until the player is prepared means the second tap stops a real playback, not one
        // still loading.
        waitFor("player") { screen.selectViewModel.player.prepared }
        screen.list().row(0).item.performClick()
        idle()
        // The second tap clears the selection and marks the item as not playing.
        assertEquals(null, screen.selectViewModel.selectedData.value)
        assertFalse(playing.item.isPlaying)
    }

    @Test
    fun deleteRemovesTheRecordButNotTheMusicInUse() {
        val inUse = earlierRecord("in use")
        val other = earlierRecord("other")
        // The current music is matched by the record's name, so "in use" is the one the editor
        // uses.
        SaladSpCache.currentMusic = "in use"
        val activity = open(MusicPage.IMPORT)
        val list = activity.page<MusicImportFragment>().list()
        waitFor("history") { list.records().size == 2 }
        // Rows are found by name each time, because a deletion shifts the positions.
        val rowOf = { name: String -> list.row(list.records().indexOfFirst { it.name == name }) }

        rowOf("in use").deleteButton.performClick()
        idle()
        // Deleting the music in use only opens a confirmation dialog; nothing is removed.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ConfirmDialog") is MaterialAlertDialog)
        rowOf("other").deleteButton.performClick()
        // The other record is removed without a dialog.
        waitFor("delete") { list.records().size == 1 }
        assertEquals(inUse.id, list.records().single().id)
        assertTrue(File(inUse.path).exists())
        // The deleted record's file is removed as well, while the in-use file stays.
        assertFalse(File(other.path).exists())
    }

    @Test
    fun aSongFromTheOnlineLibraryIsPreviewedAndUsed() {
        val activity = open(MusicPage.MUSICS)
        val library = activity.page<MusicLibraryFragment>()
        waitFor("styles") { library.viewModel.styles.value != null }
        idle()
        // The style tabs appear in the order the server lists them.
        assertEquals(listOf("推荐", "轻快", "温暖"), library.viewModel.styles.value!!.map { it.value })
        // The page whose style id is empty is the first, recommended one.
        val page = library.childFragmentManager.fragments.filterIsInstance<MusicPageFragment>().first { it.style.id == "" }
        val list = page.requireView().findViewById<RecyclerView>(R.id.musicListView)!!
        // The stub returns four songs for this page.
        waitFor("musics") { list.records().size == 4 }
        val request = StubServer.requests().last { it.path == "/app/v1/musics" }
        // The library asks for pages of 30 songs, starting at page 1.
        assertEquals("30", request.params.get("size").asString)
        assertEquals("1", request.params.get("page").asString)

        // The same 1080×1920 layout pass as row(), needed so that row 0 has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // downloaded from the CDN, then played
        waitFor("preview") { page.selectViewModel.playingData.value != null }
        val song = page.selectViewModel.playingData.value!!.item
        assertEquals("清晨", song.name)
        // The preview file is the CDN track, byte for byte.
        assertTrue(File(song.path).readBytes().contentEquals(track))

        (list.findViewHolderForAdapterPosition(0)!!.itemView as MusicItemView).useButton.performClick()
        val result = returned(activity)
        assertEquals("m_001", result.id)
        assertEquals(song.path, result.path)
    }

    @Test
    fun audioExtractedEarlierIsListedOnTheExtractTabAndUsed() {
        earlierRecord("imported")
        // Only the record with source "video" belongs on the extract tab; the default-source
        // record must not appear.
        val extracted = earlierRecord("提取音频-2026.12.14", "video")
        val activity = open(MusicPage.EXTRACT)
        val list = activity.page<MusicExtractFragment>().requireView().findViewById<RecyclerView>(R.id.recordsRecycler)!!
        waitFor("extracted audio") { list.records().isNotEmpty() }
        assertEquals(listOf(extracted.id), list.records().map { it.id })
        list.row(0).item.useButton.performClick()
        idle()
        assertEquals(extracted.path, returned(activity).path)
    }

    /** The extract screen the editor opens, with [video] picked from the device's camera folder. */
    private fun pickDeviceVideo(video: String): DirectExtractActivity {
        // The stub media provider answers under the "media" authority, which the picker queries.
        Robolectric.setupContentProvider(StubMediaProvider::class.java, "media")
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        // The video is copied into DCIM/Camera as VID_1.mp4, overwriting any earlier copy.
        File(video).copyTo(File(camera, "VID_1.mp4"), true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = feature.getMusicPageIntent(app, MusicPage.EXTRACT_DIRECT, "project_1", "tpl_travel_01")
        val activity = Robolectric.buildActivity(DirectExtractActivity::class.java, intent).setup().get()
        // Go stays disabled until a video is picked.
        assertFalse(activity.findViewById<View>(R.id.btnGo)!!.isEnabled)
        var grid: RecyclerView? = null
        waitFor("device videos") {
            // The picker's list lives in a fragment nested in another fragment's child manager;
            // the resumed one is taken.
            grid = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MediaListFragment>().firstOrNull { it.isResumed }?.view?.findViewById(EditorR.id.rvMediaList)
            (grid?.adapter?.itemCount ?: 0) > 1
        }
        // a tap on the video in the picker
        val row = grid!!.findViewHolderForAdapterPosition(1)!!.itemView
        // The tap is dispatched as a down and up pair with the same down time, at the centre of
        // the row's screen rectangle.
        val at = IntArray(2).also { row.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down, action, at[0] + row.width / 2f, at[1] + row.height / 2f, 0))
        }
        idle()
        // Picking the video enables Go.
        assertTrue(activity.findViewById<View>(R.id.btnGo)!!.isEnabled)
        return activity
    }

    private fun videoRecords(): List<MusicItem> {
        var videos: List<MusicItem> = emptyList()
        // The DAO's sync call runs on a joined thread, the same reason as the insert in
        // earlierRecord.
        Thread { videos = SaladDatabase.lazyDatabase.value.getDao().getVideoRecordsSync() }.apply { start(); join() }
        return videos
    }

    @Test
    fun theAudioOfADeviceVideoIsExtractedIntoTheHistoryAndReturned() {
        val activity = pickDeviceVideo("src/test/resources/music/video_with_audio.mp4")
        // the device reads the copy of the video that the extraction makes (named by the time) as one with audio
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType("video/mp4")?.let { ".$it" } ?: ""
        val copies = StorageDirs.subDir(StorageDirs.cacheDir(), "video")
        val now = System.currentTimeMillis()
        // The copy is named after the current time in ms, so has-audio metadata is registered for
        // each of the next 5,001 ms to cover the moment the copy is made.
        for (time in now..now + 5000) {
            ShadowMediaMetadataRetriever.addMetadata(File(copies, "video_$time$ext").path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        }
        activity.findViewById<View>(R.id.btnGo)!!.performClick()
        // The activity finishes once extraction completes.
        waitFor("extraction") { activity.isFinishing }
        val audio = returned(activity)
        assertEquals("video", audio.source)
        // The name must start with the localised prefix followed by a dash.
        assertTrue(audio.name.startsWith(app.getString(R.string.music_extract_audio_name_prefix) + "-"))
        assertTrue(File(audio.path).length() > 0)
        // The extracted audio must be the only video record.
        assertEquals(listOf(audio.id), videoRecords().map { it.id })
    }

    @Test
    fun aVideoWithoutAudioIsNotExtracted() {
        // This clip has no metadata registered, so it reads as having no audio.
        val activity = pickDeviceVideo("stubs/server/cdn/video/clip.mp4")
        activity.findViewById<View>(R.id.btnGo)!!.performClick()
        // The provider is scoped to the activity, so it returns the view model that the screen
        // uses.
        val model = ViewModelProvider(activity).get(AudioExtractViewModel::class.java)
        waitFor("extraction") { model.extractResult.value is ViewState.LoadError }
        // The failure must carry the no-audio-track error code.
        assertEquals(ExtractException.ERROR_NO_AUDIO_TRACK, ((model.extractResult.value as ViewState.LoadError).exception as ExtractException).errorCode)
        assertFalse(activity.isFinishing)
        assertTrue(videoRecords().isEmpty())
    }

    @Test
    fun theTutorialShowsHowToCopyALink() {
        val activity = open(MusicPage.IMPORT)
        activity.page<MusicImportFragment>().requireView().findViewById<View>(R.id.btnWatch)!!.performClick()
        idle()
        // The tutorial dialog is shown under the tag "TeachingDialog".
        val dialog = activity.supportFragmentManager.findFragmentByTag("TeachingDialog") as TeachingDialog
        // The two tip texts are joined, so each check passes wherever the phrase appears.
        val tips = dialog.binding.tvTips1.text.toString() + dialog.binding.tvTips2.text
        assertTrue(tips, tips.contains(app.getString(R.string.music_teaching_share_button)))
        assertTrue(tips, tips.contains(app.getString(R.string.music_teaching_copy_link)))
    }

    @Test
    fun textWithoutALinkOrAnUnknownLinkFailsWithoutARecord() {
        val activity = open(MusicPage.IMPORT)
        val screen = activity.page<MusicImportFragment>()
        // a QQ share text whose link lacks its http(s) scheme has no short link to follow
        for (text in listOf("no link here", "https://example.com/song/1001", "https://music.163.com/song?id=999",
                "分享的歌曲 y.qq.com/song/qq_001 （来自@QQ音乐）")) {
            // The same link box and button are reused for every text.
            screen.requireView().findViewById<EditText>(R.id.linkBox)!!.setText(text)
            screen.requireView().findViewById<View>(R.id.buttonGo)!!.performClick()
            waitFor("failure for $text") { screen.parseViewModel.parseResult.value is ViewState.LoadError }
            // Resetting the result to Loaded keeps the next wait from matching the previous error.
            screen.parseViewModel.parseResultData.value = ViewState.Loaded()
        }
        // only the links were sent to the server, and it knew neither song
        assertEquals(2, StubServer.requests().count { it.path == "/app/v1/3rdparty_music/share_parse" })
        // Idling gives any late record time to show before the list is checked.
        idle(600)
        assertTrue(screen.list().records().isEmpty())
    }
}
