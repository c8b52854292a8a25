/*
 * Tests OutputActivity as reached after an export. Each test creates a project on StubServer,
 * renders a one-second clip with FFmpegExecutor and registers that file with Robolectric's media
 * player. It then hands the clip to the output feature's onVideoExported from a bare Activity and
 * builds the activity that call started. Assertions poll with waitFor and read the project's
 * uploaded status from StubServer, the view model's upload state, the player, and statistics lines
 * logged under the BDStatistics tag.
 */
package com.dormelia.salad

import android.app.Activity
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import app.feature.FeatureRegistry
import app.ffmpeg.FFmpegExecutor
import app.home.model.ProjectCreateRequest
import app.salad.lib.common.result.ApiResult
import app.salad.remote.TemplateRepository
import com.dormelia.salad.core.modle.UploadStatus
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.output.OutputActivity
import kotlinx.android.synthetic.main.activity_output.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.StubServer
import java.io.File

/** The output screen that a saved export opens: playing the video, the project's status, sharing. */
@RunWith(RobolectricTestRunner::class)
class OutputTest : SaladTestSupport() {

    /**
     * Blocks on the repository call; a failed creation is not an ApiResult.Success, so the cast
     * throws here instead of the test failing later on a null id.
     */
    private fun newProject(): String = runBlocking {
        val created = TemplateRepository().createProject(ProjectCreateRequest("tpl_friends_01", "name", "city"))
        (created as ApiResult.Success).data.projectId!!
    }

    /** Opens the output screen the way a finished export does, through the output feature. */
    private fun openOutput(projectId: String): OutputActivity {
        // A fixed cache path, deleted first so the encoder writes a fresh file instead of meeting
        // one left by an earlier test.
        val video = File(RuntimeEnvironment.getApplication().cacheDir, "exported.mp4")
        video.delete()
        assertTrue(FFmpegExecutor().execute("-f lavfi -i color=c=blue:s=64x64:d=1 ${video.absolutePath}"))
        // the device's decoder: Robolectric's media player plays what it is told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        val export = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The export hands over the file path and its Uri, the portrait type, template, project, a
        // saved 720x1280 status and 1500L; the first test expects exactly that status to reach the
        // project on StubServer.
        FeatureRegistry.outputFeature.value.onVideoExported(export, video.absolutePath, Uri.fromFile(video),
            UploadStatus.TYPE_PORTRAIT, "tpl_friends_01", projectId, UploadStatus("saved", 720, 1280), 1500L)
        // nextStartedActivity takes the intent off the shadow's queue, and its component must be
        // OutputActivity before the screen is built from it.
        val started = shadowOf(export).nextStartedActivity
        assertEquals(OutputActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(OutputActivity::class.java, started).setup().get()
    }

    /**
     * True once any logged statistics line carries both the element id and the action as key=value
     * text.
     */
    private fun reported(element: String, action: String) = ShadowLog.getLogsForTag("BDStatistics")
        .any { "element_id=$element" in it.msg && "action=$action" in it.msg }

    @Test
    fun exportedVideoPlaysAndTheProjectStatusIsPosted() {
        val projectId = newProject()
        val output = openOutput(projectId)
        waitFor("status posted") { output.viewModel.isUploaded }
        val status = StubServer.project(projectId)!!.getAsJsonObject("uploadStatus")
        assertEquals("saved", status.get("status").asString)
        assertEquals(720, status.get("width").asInt)
        assertEquals(1280, status.get("height").asInt)
        waitFor("the exported video playing") { output.playerOutput.isInPlaybackState }
    }

    @Test
    fun statusForAnUnknownProjectIsNotUploaded() {
        val output = openOutput("p_missing")
        // The status request still goes out for an unknown id; only its result differs.
        waitFor("status request") { requested("/app/v2/project/p_missing/update_status") }
        waitFor("status result") { output.viewModel.uploadState.value != null }
        assertFalse(output.viewModel.isUploaded)
    }

    @Test
    fun sharingToTiktokReportsOnlyTheFailure() {
        // a user who exported has agreed to the contract, so the statistics trackers run
        HomeSpCache.contractAgreed = true
        (RuntimeEnvironment.getApplication() as SaladApp).initSdks()
        val output = openOutput(newProject())
        val targets = output.findViewById<LinearLayout>(com.dormelia.salad.output.R.id.outputShareTargets)!!
        val tiktok = (0 until targets.childCount).map { targets.getChildAt(it) as TextView }.first { it.text == "TikTok" }
        tiktok.performClick()
        waitFor("share result") { reported("output_page_tiktok", "failed") }
        // A short pause, so a success report logged after the failure would have time to appear
        // before the negative check.
        Thread.sleep(100)
        assertFalse(reported("output_page_tiktok", "success"))
    }
}
