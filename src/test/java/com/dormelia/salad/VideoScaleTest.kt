/*
 * Runs the path from the album to the preview editor for one video. The test fetches a template
 * from the test server and makes the content resolver serve clip.mp4 for the picked item's uri. It
 * then starts PreviewEditorActivity with the album's extras and waits until the scaled file has
 * bytes in the cache. ffprobe must then report exactly one stream, an H.264 video, so a kept audio
 * track or another codec fails the test.
 */
package com.dormelia.salad

import android.content.Intent
import app.common.StorageDirs
import app.config.AppConfig
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.google.gson.JsonParser
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** A video picked in the album is scaled down (H.264, no sound) into the cache before the editor's plan is made. */
@RunWith(RobolectricTestRunner::class)
class VideoScaleTest : SaladTestSupport() {

    @Test
    fun aPickedVideoIsScaledIntoTheCacheForTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        // The cache directory's file system reports 100,000 blocks, 50,000 of them free and
        // available, so StatFs queries about it see room to write.
        ShadowStatFs.registerStats(StorageDirs.cacheDir(), 100_000, 50_000, 50_000)
        val body = AppConfig.okHttpClient.value.newCall(Request.Builder().url("$host/app/v1/template/tpl_travel_01").build())
            .execute().body!!.string()
        // The template sits under the response's data key; that object is turned back into a JSON
        // string for Moshi to read.
        val template = AppConfig.moshi.adapter(Template::class.java)
            .fromJson(JsonParser.parseString(body).asJsonObject.get("data").toString())!!
        val video = MediaStoreMedia(200L, "video/mp4", 1_700_000_000L, "camera", 1f, 0f, 1f, 96, 160, 0, 1f)
        shadowOf(app.contentResolver).registerInputStreamSupplier(video.uri) { File("stubs/server/cdn/video/clip.mp4").inputStream() }
        // Any earlier output is deleted first, or the wait below could pass on a file left from a
        // past run.
        val scaled = File(StorageDirs.localVideoPath(video.uri)).apply { delete() }

        // the extras the album's Start puts
        val intent = Intent(app, PreviewEditorActivity::class.java)
            .putExtra("projectId", "p-video").putExtra("template", template)
            .putExtra("scene", template.sceneGroups.first())
            .putParcelableArrayListExtra("images", arrayListOf(video)).putExtra("frame_type", "vertical")
        Robolectric.buildActivity(PreviewEditorActivity::class.java, intent).setup()
        waitFor("the scaled video") { scaled.length() > 0 }

        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name", "-of", "csv=p=0", scaled.path)
            .start().inputStream.bufferedReader().readText().trim()
        assertEquals("h264,video", probe)
    }
}
