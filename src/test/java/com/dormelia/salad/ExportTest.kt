/*
 * Exercises ExportActivity from start of render to the output screen. openExport creates a project
 * on the server through TemplateRepository and loads a fixed movie plan (10 fps, 2 s, 720x1280)
 * and a MusicManager into MoviePlanManager's shared instance. It then launches the screen with the
 * extras the editor passes. The render is driven through UnityPlayer, whose sentMessages list the
 * tests search for ExportStart and ExportStop. A finished render opens OutputActivity with the
 * saved video path, and the resulting files are inspected with the ffmpeg and ffprobe command-line
 * tools.
 */
package com.dormelia.salad

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import app.codec.MoviePlanManager
import app.codec.MusicManager
import app.feature.FeatureRegistry
import app.home.model.ProjectCreateRequest
import app.render.compress.ExportStage
import app.salad.lib.common.result.ApiResult
import app.salad.remote.TemplateRepository
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.dialog.FeedbackDialog
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan
import com.dormelia.salad.editor.render.export.ExportActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.output.OutputActivity
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import media.StubMediaProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The export screen, as the preview editor's export button opens it, and what follows a render. */
@RunWith(RobolectricTestRunner::class)
class ExportTest : SaladTestSupport() {

    /**
     * Generated audio and video files are written to the app's cache directory.
     */
    private val cache get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun gallery() {
        // Registered under the media authority so that saving to the gallery resolves to
        // StubMediaProvider.
        Robolectric.setupContentProvider(StubMediaProvider::class.java, "media")
        // sentMessages outlives a test, so it is cleared to keep exportStart from finding an
        // earlier test's message.
        UnityPlayer.sentMessages.clear()
    }

    /** Debian's ffmpeg on the command line: its console output (the streams of [args]' input). */
    private fun ffmpeg(vararg args: String): String {
        // -nostdin keeps ffmpeg from waiting on input, and -y overwrites existing outputs. stderr
        // is merged into stdout because ffmpeg prints stream details on stderr.
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-y") + args).redirectErrorStream(true).start()
        // All output is read before waitFor, so the process never blocks on a full pipe.
        val out = process.inputStream.bufferedReader().readText()
        process.waitFor()
        // The exit code is ignored: ffmpeg -i with no output file exits with an error but still
        // prints the input's streams.
        return out
    }

    /**
     * A 440 Hz sine of the given length from lavfi, encoded according to the file's extension.
     */
    private fun tone(name: String, seconds: Int): File =
        File(cache, name).also { ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds", it.path) }

    /** A new project of the template on the server, as the detail page's Make creates it. */
    private fun project(templateId: String) = runBlocking {
        val repository = TemplateRepository()
        // The casts fail the test unless the server answers with success, and projectId must be
        // non-null.
        val id = (repository.createProject(ProjectCreateRequest(templateId, "name", "city")) as ApiResult.Success).data.projectId!!
        id to (repository.templateById(templateId) as ApiResult.Success<Template>).data
    }

    /** Opens the export screen with the plan and music that the preview editor leaves loaded. */
    private fun openExport(music: File?): ExportActivity {
        val (projectId, template) = project("tpl_friends_01")
        // A period of 2.0 at 10 fps is why the rendered videos below last two seconds.
        MoviePlanManager.instance.loadSceneGroups(MoviePlanResponse(moviePlan = MoviePlan(
            options = MoviePlan.Options(fps = 10.0, period = 2.0,
                resolution = MoviePlan.Material.ResolutionUri.Resolution(height = 1280, width = 720)))))
        // A null path means no music; withoutMusicTheRenderedVideoIsSavedAsItIs expects no audio
        // stream in that case.
        MoviePlanManager.instance.musicMgr = MusicManager(music?.path)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExportActivity::class.java).putExtras(Bundle().apply {
            putString("projectId", projectId)
            putSerializable("template", template)
            putString("frame_type", "vertical")
            putSerializable("scene", template.sceneGroups.first())
            putParcelable("music_config", ExportActivity.ExportMusicConfig(1.0, 3.0, 0.5f, 0.5f))
        })
        return Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get()
    }

    /**
     * The list is copied before searching since the engine side may add to it meanwhile. Each
     * message holds an object name, a method and a JSON payload.
     */
    private fun exportStart(): JSONObject? = UnityPlayer.sentMessages.toList()
        .firstOrNull { it[0] == "AIExportPlanController" && it[1] == "ExportStart" }?.let { JSONObject(it[2]) }

    private fun outputOpened(export: ExportActivity): Intent {
        // Waits until ExportActivity has started a screen, then consumes that intent.
        waitFor("output screen") { shadowOf(export).peekNextStartedActivity() != null }
        return shadowOf(export).nextStartedActivity
    }

    @Test
    fun exportStartsTheRenderThroughUnityAtTheChosenResolution() {
        // With resolution choice 1, ExportStart carries the plan's 720x1280 unchanged, as asserted
        // below.
        SaladSpCache.selectResolution = 1
        val export = openExport(null)
        waitFor("ExportStart") { exportStart() != null }
        assertEquals(ExportStage.STARTED, export.viewModel.stageData.value)
        val size = exportStart()!!.getJSONObject("moviePlan").getJSONObject("options").getJSONObject("resolution")
        assertEquals(720, size.getInt("width"))
        assertEquals(1280, size.getInt("height"))
        outputOpened(export)
        // leaving the screen stops the engine's export before the screen closes
        export.finish()
        waitFor("cleanup") { export.isFinishing }
        // ExportStop has been sent by the time the activity is finishing.
        assertTrue(UnityPlayer.sentMessages.any { it[0] == "AIExportPlanController" && it[1] == "ExportStop" })
    }

    @Test
    fun finishedRenderGetsTheMusicAndGoesToTheGalleryAndTheOutputScreen() {
        val export = openExport(tone("music.mp3", 5))
        val output = outputOpened(export)
        assertEquals(OutputActivity::class.java.name, output.component!!.className)
        val saved = File(output.getStringExtra("video_path")!!)
        assertTrue(saved.path.startsWith(File(Environment.getExternalStorageDirectory(), "Movies").path))
        val streams = ffmpeg("-i", saved.path)
        // The five-second tone is cut to the plan's two seconds, and the saved video is 480x854
        // rather than the plan's 720x1280.
        assertTrue(streams, "Video: h264" in streams && "480x854" in streams)
        assertTrue(streams, "Audio: aac" in streams)
        assertTrue(streams, "Duration: 00:00:02" in streams)
    }

    @Test
    fun anExportFromTheEditorLastsThePlansLengthWithTheTemplatesMusic() {
        // the editor as the album's Start opens it: one photo on a project of the 12 s template
        val (projectId, template) = project("tpl_travel_01")
        val editor = openEditor(projectId, template, photos(0xFFFF0000.toInt())).get()
        // Export is only tapped once the engine has received the plan, and the further 1.5 s lets
        // the editor settle.
        waitFor("the plan in the engine") { UnityPlayer.sentMessages.any { it[1] == "PreviewStartMoviePlan" } }
        idle(1500)
        editor.findViewById<View>(com.dormelia.salad.editor.R.id.ibEditorExport)!!.performClick()
        waitFor("the export screen") { shadowOf(editor).peekNextStartedActivity() != null }
        // Robolectric does not launch started activities itself, so the editor's intent is built
        // into an ExportActivity here.
        val export = Robolectric.buildActivity(ExportActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val saved = outputOpened(export).getStringExtra("video_path")!!
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", saved).start()
        // ffprobe prints only the duration in seconds. It must be 12 within 0.2, the template's
        // length, not the two seconds openExport uses.
        assertEquals(12.0, probe.inputStream.bufferedReader().readText().trim().toDouble(), 0.2)
    }

    @Test
    fun withoutMusicTheRenderedVideoIsSavedAsItIs() {
        val export = openExport(null)
        val streams = ffmpeg("-i", outputOpened(export).getStringExtra("video_path")!!)
        assertTrue(streams, "Video: h264" in streams)
        // Without music, the saved file has no audio stream at all.
        assertFalse(streams, "Audio:" in streams)
    }

    @Test
    fun feedbackReportsTheChosenItem() {
        // The contract flag is set before initSdks, so the SDKs start as they do after agreement;
        // the report below is read from the BDStatistics log tag.
        HomeSpCache.contractAgreed = true
        (RuntimeEnvironment.getApplication() as SaladApp).initSdks()
        val export = openExport(null)
        export.findViewById<View>(com.dormelia.salad.editor.R.id.exportFeedback)!!.performClick()
        idle()
        val dialog = export.supportFragmentManager.findFragmentByTag("ExportFeedback") as FeedbackDialog
        // The third item of the feedback list is tapped, and its report must carry
        // content_id=2_Gold.
        dialog.requireView().findViewById<LinearLayout>(com.dormelia.salad.core.R.id.feedbackContainer)!!.getChildAt(2).performClick()
        waitFor("feedback report") {
            ShadowLog.getLogsForTag("BDStatistics").any { "element_id=send_problem_click" in it.msg && "content_id=2_Gold" in it.msg }
        }
        // The render keeps going behind the dialog; waiting for the output screen lets it finish
        // inside this test.
        outputOpened(export)
    }

    @Test
    fun extractingAudioFromAVideoMakesAnMp3() {
        val video = File(cache, "with sound.mp4")
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-f", "lavfi", "-i", "sine=duration=1", "-shortest", video.path)
        val mp3 = File(cache, "extracted.mp3")
        // exportVideo, reached through the editor feature, takes an input video path and an output
        // path. Its true result is asserted, and the output must hold an mp3 audio stream.
        assertTrue(FeatureRegistry.editorFeature.value.exportVideo(video.path, mp3.path))
        assertTrue("Audio: mp3" in ffmpeg("-i", mp3.path))
    }
}
