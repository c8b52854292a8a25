package com.dormelia.salad

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.codec.MoviePlanManager
import app.config.AppConfig
import app.scenery.data.ReplaceData
import app.common.StorageDirs
import app.editor.preview.DefaultMode
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.widget.VideoTrackView
import app.scenery.data.SceneRepository
import com.dormelia.salad.core.modle.ScenePage
import kotlinx.coroutines.runBlocking
import com.dormelia.salad.editor.render.SaladUnityPlayer
import com.dormelia.salad.editor.render.preview.ExitDialog
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import server.StubServer
import java.io.File

/** The preview editor, opened with the extras the album's Start puts. */
@RunWith(RobolectricTestRunner::class)
class PreviewEditorTest : SaladTestSupport() {

    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun noEngineMessages() {
        UnityPlayer.sentMessages.clear()
    }

    private fun get(path: String) = AppConfig.okHttpClient.value.newCall(Request.Builder().url(host + path).build())
        .execute().body!!.string()

    /** A project of [templateId] made on the server, as the home screen does. */
    private fun newProject(templateId: String): String {
        val body = "{\"templateId\":\"$templateId\"}".toRequestBody(AppConfig.JSON_MEDIA_TYPE)
        val reply = AppConfig.okHttpClient.value.newCall(Request.Builder().url("$host/app/v2/project").post(body).build())
            .execute().body!!.string()
        return JsonParser.parseString(reply).asJsonObject.getAsJsonObject("data").get("projectId").asString
    }

    private fun template(id: String): Template = AppConfig.moshi.adapter(Template::class.java)
        .fromJson(JsonParser.parseString(get("/app/v1/template/$id")).asJsonObject.get("data").toString())!!

    private fun awaitPlan(editor: PreviewEditorActivity) {
        waitFor("the plan sent to the engine") { planSent() != null || editor.previewViewModel.error.value != null }
        editor.previewViewModel.error.value?.let { throw AssertionError("the preview failed", it) }
    }

    private fun planSent(): String? =
        UnityPlayer.sentMessages.firstOrNull { it[0] == "AIPreviewPlanController" && it[1] == "PreviewStartMoviePlan" }?.get(2)

    @Test
    fun theEditorOpensInTheMainStateWithThePreviewAndAsksBeforeLeaving() {
        val template = template("tpl_travel_01")
        val editor = openEditor(newProject("tpl_travel_01"), template, photos(0xFFFF0000.toInt(), 0xFF00FF00.toInt())).get()
        waitFor("the main state") { editor.stateViewModel.currentState == DefaultMode }
        idle(400)

        assertSame(editor.findViewById<FrameLayout>(R.id.editorContainerPreviewUnity), SaladUnityPlayer.getInstance().parent)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.bottomDefault)!!.visibility)

        editor.onBackPressed()
        idle()
        val dialog = editor.supportFragmentManager.findFragmentByTag("ExitDialog") as ExitDialog
        dialog.requireView().findViewById<View>(R.id.tvSureExit)!!.performClick()
        idle()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun theSelectionIsUploadedAndThePlanTheServerMadeGoesToTheEngine() {
        val template = template("tpl_travel_01")
        val projectId = newProject("tpl_travel_01")
        val medias = photos(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt())
        awaitPlan(openEditor(projectId, template, medias).get())

        // the selection went up with its sizes, read from the images themselves
        val photos = StubServer.project(projectId)!!.getAsJsonArray("photos")
        assertEquals(medias.map { it.uri.toString() }, photos.map { it.asJsonObject.get("id").asString })
        assertEquals(40, photos[0].asJsonObject.get("originWidth").asInt)
        assertEquals("vertical", StubServer.project(projectId)!!.get("frameType").asString)

        // the plan the server answered is loaded: one clip per photo, tagged with the scene group, at 480P
        val plan = MoviePlanManager.instance.moviePlan.moviePlan
        assertEquals(medias.map { it.uri.toString() }, plan.paragraphs.map { it.resources.single().uri })
        assertTrue(plan.paragraphs.all { it.resources.single().sceneGroupId == template.sceneGroups.first().id })
        assertEquals(480 to 854, MoviePlanManager.instance.resolution.let { it.width to it.height })
        // its music is in the plan cache before the render, and the engine got the plan as it stands
        assertTrue(MoviePlanManager.instance.musicPath!!.isNotEmpty())
        val sent = JsonParser.parseString(planSent()).asJsonObject.getAsJsonObject("moviePlan")
        assertEquals(projectId, sent.get("movieMakerId").asString)
        assertEquals(3, sent.getAsJsonArray("paragraphs").size())
    }

    /** An editor whose plan has come back from the server and gone to the engine. */
    private fun editorWithPlan(photoCount: Int = 3): PreviewEditorActivity {
        val colors = IntArray(photoCount) { 0xFF000000.toInt() or (0x40 * (it + 1) shl 8) }
        val editor = openEditor(newProject("tpl_travel_01"), template("tpl_travel_01"), photos(*colors)).get()
        awaitPlan(editor)
        // the user can touch the editor once its render progress is gone
        waitFor("the preview ready") { editor.findViewById<View>(R.id.editorRenderProgress)!!.visibility == View.GONE }
        idle(1500)
        return editor
    }

    private fun sent(method: String) = UnityPlayer.sentMessages.filter { it[0] == "AIPreviewPlanController" && it[1] == method }

    @Test
    fun swapExchangesTwoClipsInThePlanAndDoneReturns() {
        val editor = editorWithPlan()
        val uris = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs.map { it.resources.single().uri }
        editor.findViewById<View>(R.id.swapLayout)!!.performClick()
        idle(400)
        assertEquals(app.editor.preview.SwapState, editor.stateViewModel.currentState)

        val items = editor.findViewById<com.dormelia.salad.editor.swap.ImageSwapView>(R.id.imageSwapView)!!
            .getChildAt(0) as android.view.ViewGroup
        assertEquals(3, items.childCount)
        items.getChildAt(0).findViewById<View>(R.id.ivImage)!!.performClick()
        items.getChildAt(2).findViewById<View>(R.id.ivImage)!!.performClick()
        idle(400)
        val swapped = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs.map { it.resources.single().uri }
        assertEquals(listOf(uris[2], uris[1], uris[0]), swapped)
        // the engine is handed the plan as it now stands
        assertTrue(sent("PreviewUpdate").last()[2].indexOf(uris[2]) < sent("PreviewUpdate").last()[2].indexOf(uris[0]))

        editor.findViewById<View>(R.id.btnSwapDone)!!.performClick()
        idle(400)
        assertEquals(DefaultMode, editor.stateViewModel.currentState)
    }

    /** Taps the track's clip [paragraph] (numbered from 1, as the track shows it), which opens the clip's panel. */
    private fun expand(editor: PreviewEditorActivity, paragraph: Int) {
        val clips = editor.findViewById<VideoTrackView>(R.id.editorVideoTrack)!!.findViewById<android.view.ViewGroup>(R.id.trackContainer)!!
        waitFor("the track") { clips.childCount >= paragraph }
        val scenes = clips.getChildAt(paragraph - 1).findViewById<android.view.ViewGroup>(R.id.paragraphContainer)!!
        scenes.getChildAt(scenes.childCount - 1).performClick()
        waitFor("the clip's panel") { editor.stateViewModel.currentState == app.editor.preview.ExpandMode }
        idle(400)
    }

    @Test
    fun replaceOnATappedClipAsksTheSceneryShotFeatureAndAStockShotKeepsItsCut() {
        val editor = editorWithPlan()
        expand(editor, 2)
        editor.findViewById<View>(R.id.tvEditBottomReplace)!!.performClick()
        idle()
        // through the feature registry, with the clip the user is on
        val request = shadowOf(editor).nextStartedActivityForResult
        val data = request.intent.getSerializableExtra("extra_replace_data") as ReplaceData
        assertEquals(1, data.paragraphIndex)
        assertEquals("sg_sea", data.cureSceneGroupId)
        assertEquals(editor.projectId, data.projectId)

        // the scenery page returns a stock shot of the group; it is downloaded and opened in the video cut
        val shot = runBlocking { SceneRepository().postSceneShot("tpl_travel_01", 1, "sg_sea", "vertical", ScenePage(0, 30)) }.data!!.movieVideos.first()
        // the shot's file lasts 2 s, half the clip's 4 s: the cut slows it to fill the clip, and Done keeps that
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app.download.UrlItem(shot.uri, shot.etag).getFile().absolutePath),
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        shadowOf(editor).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().putExtra("extra_video", shot).putExtra("extra_group_id", "sg_sea"))
        val ruler = editor.findViewById<hsicen.ruler.BooheeRuler>(R.id.rulerVideo)!!
        waitFor("the video cut") { editor.stateViewModel.currentState == app.editor.preview.VideoCropMode && ruler.currentScale > 0f }
        idle(400)
        editor.findViewById<View>(R.id.confirmVideoCut)!!.performClick()
        waitFor("the clip's panel again") { editor.stateViewModel.currentState == app.editor.preview.ExpandMode }
        val resource = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs[1].resources.single()
        assertEquals(shot.uri, resource.uri)
        assertEquals("VideoResource", resource.jsonClass)
        assertEquals(listOf(0.0, 2.0, 0.5), resource.cutPolicy!!.let { listOf(it.from, it.to, it.rate) })
    }

    /**
     * A video of [seconds] on the device that the album cut to 2 s from [cutFrom], already scaled down for the
     * preview (the scaling needs the GPU), with its first frame for the track's thumbnail.
     */
    private fun deviceVideo(seconds: Int, cutFrom: Float): MediaStoreMedia {
        val video = MediaStoreMedia(200L, "video/mp4", 1_700_000_100L, "camera", seconds.toFloat(), cutFrom, cutFrom + 2f, 40, 30, 0, 1f)
        File("stubs/server/cdn/video/clip.mp4").copyTo(File(StorageDirs.localVideoPath(video.uri)), true)
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(application, video.uri), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}"
        )
        // the decoder reads the scaled copy through a file descriptor
        DataSource.setFileDescriptorTransform { _, _ -> "scaled video" }
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("scaled video"), 0L, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        return video
    }

    /** The video cut of track clip [paragraph], opened by its Cut button once the plan is there. */
    private fun videoCut(editor: PreviewEditorActivity, paragraph: Int): hsicen.ruler.BooheeRuler {
        awaitPlan(editor)
        idle(1500)
        expand(editor, paragraph)
        editor.findViewById<View>(R.id.tvEditBottomCut)!!.performClick()
        val ruler = editor.findViewById<hsicen.ruler.BooheeRuler>(R.id.rulerVideo)!!
        // the ruler is set to the clip's speed once its cut has loaded
        waitFor("the video cut") { editor.stateViewModel.currentState == app.editor.preview.VideoCropMode && ruler.currentScale > 0f }
        idle(400)
        return ruler
    }

    @Test
    fun aTrimmedVideosCutConfirmedUnchangedStaysWhereTheAlbumCutIt() {
        // an 8 s video cut from 5.388 s in the album, the last of four 3 s clips: its 2 s fill 3 s at 0.67x
        val video = deviceVideo(8, 5.388f)
        val editor = openEditor(newProject("tpl_travel_01"), template("tpl_travel_01"), ArrayList(photos(0xFF0000FF.toInt(), 0xFF00FF00.toInt(), 0xFFFF0000.toInt()) + video)).get()
        videoCut(editor, 4)
        editor.findViewById<View>(R.id.confirmVideoCut)!!.performClick()
        waitFor("the clip's state again") { editor.stateViewModel.currentState == app.editor.preview.ExpandMode }
        val cut = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs[3].resources[0].cutPolicy!!
        assertEquals(5.388, cut.from, 0.01)
        assertEquals(0.667, cut.rate, 0.01)
        assertTrue("${cut.to} past the video's end", cut.to <= 8.0)
    }

    @Test
    fun theVideoCutSetsTheClipsSpeedInThePlanAndReturnsToTheClipOnce() {
        val video = deviceVideo(30, 0f)
        val editor = openEditor(newProject("tpl_travel_01"), template("tpl_travel_01"), ArrayList(listOf(video) + photos(0xFF00FF00.toInt()))).get()
        awaitPlan(editor)
        // the plan's clip runs for the 2 s that the album cut from the video
        MoviePlanManager.instance.moviePlan.moviePlan.paragraphs[0].resources[0].cutPolicy!!.let { assertEquals(2.0, it.to - it.from, 0.01) }
        val ruler = videoCut(editor, 1)

        // the speed ruler let go at its middle: 1.5x
        ruler.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, ruler.width / 2f, 1f, 0))
        editor.findViewById<View>(R.id.confirmVideoCut)!!.performClick()
        waitFor("the clip's state again") { editor.stateViewModel.currentState == app.editor.preview.ExpandMode }
        val cut = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs[0].resources[0].cutPolicy!!
        assertEquals(1.5, cut.rate, 0.01)
        assertEquals(cut.from + 1.5 * 6.0, cut.to, 0.01)
        idle(1000)
        assertEquals(app.editor.preview.ExpandMode, editor.stateViewModel.currentState)
    }

    @Test
    fun clipMovesThePictureInItsFrameAndSaveWritesTheFramingIntoThePlan() {
        val editor = editorWithPlan()
        expand(editor, 2)
        waitFor("the clips' places") { editor.previewViewModel.clipThumbnailCache.clipThumbnailMap.size == 3 }
        editor.findViewById<View>(R.id.tvEditBottomClip)!!.performClick()
        val crop = editor.findViewById<com.dormelia.salad.editor.clip.ucrop.view.UCropView>(R.id.editorClipWidget)!!
        waitFor("the clip state") { editor.stateViewModel.currentState == app.editor.preview.CropMode && crop.visibility == View.VISIBLE }
        idle(400)

        // the picture dragged 60 px to the right
        val picture = crop.cropImageView
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 130f, MotionEvent.ACTION_MOVE to 160f, MotionEvent.ACTION_UP to 160f)) {
            picture.dispatchTouchEvent(MotionEvent.obtain(0L, 10L * x.toLong(), action, x, 100f, 0))
        }
        editor.findViewById<View>(R.id.btnBottomSure)!!.performClick()
        waitFor("the clip's state again") { editor.stateViewModel.currentState == app.editor.preview.ExpandMode }
        // the second clip, not another, starts further left in its picture
        val frames = MoviePlanManager.instance.moviePlan.moviePlan.paragraphs.map { it.resources.single().effectPolicy!!.startFrame }
        assertTrue(frames[1].x < 0.0)
        assertEquals(listOf(0.0, 0.0), listOf(frames[0].x, frames[2].x))
        assertTrue(sent("PreviewUpdate").isNotEmpty())
    }

    /** The editor's music state, opened from its Music button. */
    private fun musicState(editor: PreviewEditorActivity): PreviewEditorActivity {
        editor.findViewById<View>(R.id.musicLayout)!!.performClick()
        waitFor("the music state") { editor.stateViewModel.currentState == app.editor.preview.MusicMode }
        idle(400)
        return editor
    }

    @Test
    fun theMusicFadeDialogTurnsTheFadeOnWithTheChosenLength() {
        val editor = musicState(editorWithPlan(2))
        editor.findViewById<View>(R.id.tvFadeMusic)!!.performClick()
        idle()
        val dialog = editor.supportFragmentManager.findFragmentByTag("javaClass") as com.dormelia.salad.editor.music.MusicFadeDialog
        dialog.requireView().findViewById<View>(R.id.switchFade)!!.performClick()
        dialog.requireView().findViewById<android.widget.SeekBar>(R.id.seekFadeHead)!!.progress = 20
        dialog.requireView().findViewById<View>(R.id.btnFadeDone)!!.performClick()
        idle()
        assertEquals(2f, editor.previewViewModel.previewPlayerMgr.fadeConfig.headFadeDuration)
        assertEquals(0f, editor.previewViewModel.previewPlayerMgr.fadeConfig.tailFadeDuration)
        assertTrue(com.dormelia.salad.core.statistic.AdvanceStatisticModel.get().musicFadeEnabled)
    }

    /** Change music, answered by the library with its song [name] of 2 seconds in [file]. */
    private fun pickFromLibrary(editor: PreviewEditorActivity, name: String, file: File = File("stubs/server/cdn/music/track.mp3")) {
        editor.findViewById<View>(R.id.tvChangeMusic)!!.performClick()
        val song = app.feature.music.model.MusicItem("m_$name", name, "online", "library", path = file.absolutePath)
            .apply { duration = 2 }
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().putExtra("extra_result", song))
    }

    /** The history row at [position], scrolled to: the list shows about one row at a time. */
    private fun historyRow(editor: PreviewEditorActivity, position: Int): View? =
        editor.findViewById<View>(R.id.musicTrackList)!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvMusic)!!.run {
            if (position < (adapter?.itemCount ?: 0)) scrollToPosition(position)
            idle()
            findViewHolderForAdapterPosition(position)?.itemView
        }

    private fun View.text(id: Int) = findViewById<android.widget.TextView>(id)?.text?.toString()

    @Test
    fun aSongFromTheLibraryJoinsTheMusicHistoryWithItsLength() {
        val editor = musicState(editorWithPlan(2))
        pickFromLibrary(editor, "清晨")
        waitFor("the history row") { historyRow(editor, 0)?.text(R.id.name) == "清晨" }
        assertEquals("00:02", historyRow(editor, 0)!!.text(R.id.duration))
        // a file that does not decode joins too, with no waveform
        Thread.sleep(510) // a tap within 500 ms of the last one is ignored (wall clock)
        pickFromLibrary(editor, "坏", File(application.cacheDir, "broken.mp3").apply { writeText("no audio") })
        waitFor("the undecodable song's row") { historyRow(editor, 0)?.text(R.id.name) == "坏" }
    }

    @Test
    fun aTappedHistoryRowPlaysAsAPreviewAndItsUseButtonAppliesIt() {
        val editor = musicState(editorWithPlan(2))
        pickFromLibrary(editor, "清晨")
        waitFor("the first song's row") { historyRow(editor, 0)?.text(R.id.name) == "清晨" }
        Thread.sleep(510) // a tap within 500 ms of the last one is ignored (wall clock)
        pickFromLibrary(editor, "午后")
        waitFor("the first song below the second") { historyRow(editor, 1)?.text(R.id.name) == "清晨" }
        historyRow(editor, 1)!!.performClick()
        idle()
        val use = historyRow(editor, 1)!!.findViewById<View>(R.id.btnUse)!!
        assertEquals(View.VISIBLE, use.visibility)
        assertEquals("午后", editor.musicViewModel.musicName)
        use.performClick()
        waitFor("the first song in use again") { historyRow(editor, 0)?.text(R.id.name) == "清晨" }
        assertEquals(View.VISIBLE, historyRow(editor, 0)!!.findViewById<View>(R.id.tvUseStatus)!!.visibility)
        assertEquals("清晨", editor.musicViewModel.musicName)
    }

    @Test
    fun theWatermarkIsOnAndAFreeUserGetsTheUpgradeTipInsteadOfTurningItOff() {
        val editor = editorWithPlan(1)
        // shown on the preview from the start
        assertEquals("1", sent("PreviewWatermarkEnable").last()[2])
        editor.findViewById<View>(R.id.ivWatermarkControl)!!.performClick()
        idle()
        val tip = editor.findViewById<android.widget.TextView>(R.id.tvWatermark)!!
        assertEquals(View.VISIBLE, tip.visibility)
        assertTrue(tip.text.toString().contains(editor.getString(R.string.upgrade)))
        assertTrue(com.dormelia.salad.core.data.SaladSpCache.addWatermark)
        assertEquals("1", sent("PreviewWatermarkEnable").last()[2])
    }

    @Test
    fun exportSendsTheEditedPlanAndOpensTheExportScreenWithTheMusicRange() {
        val editor = editorWithPlan(2)
        editor.findViewById<View>(R.id.ibEditorExport)!!.performClick()
        waitFor("the export screen") { shadowOf(editor).peekNextStartedActivity() != null }
        val started = shadowOf(editor).nextStartedActivity
        assertEquals(com.dormelia.salad.editor.render.export.ExportActivity::class.java.name, started.component!!.className)
        assertEquals(editor.projectId, started.getStringExtra("projectId"))
        val music = started.getParcelableExtra<com.dormelia.salad.editor.render.export.ExportActivity.ExportMusicConfig>("music_config")!!
        assertEquals(12.0, music.endTime - music.startTime, 0.001)
        // the plan as edited here went to the project first
        assertEquals(2, StubServer.project(editor.projectId)!!.getAsJsonObject("moviePlan").getAsJsonArray("paragraphs").size())
        assertTrue(editor.isFinishing)
    }
}
