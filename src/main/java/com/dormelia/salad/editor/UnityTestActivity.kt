/*
 * Runs a video export through Unity for a movie plan passed as JSON in the intent. It loads the
 * plan into MoviePlanManager and starts a recorder that writes to a cache file named with a
 * timestamp. The progress bar follows the recorder's callbacks. After a one-second delay, the plan
 * is sent to Unity to start the export. The SaladUnityPlayer from getInstance is placed in the
 * layout container, and lifecycle, focus and memory events are forwarded to it.
 */
package com.dormelia.salad.editor

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponseJsonAdapter
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse_MoviePlanJsonAdapter
import com.dormelia.salad.editor.render.SaladUnityPlayer
import com.renbenix.bestel.UnityPlayerActivity
import com.renbenix.bestel.bridge.BestelUnityBridge
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.StorageDirs
import app.codec.MoviePlanManager
import e.a.a.k.engine.RecorderImpl
import java.io.File

class UnityTestActivity : CoreActivity(R.layout.editor_activity_unity_test) {

    var unityPlayer: SaladUnityPlayer? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        unityPlayer?.configurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or JSON that parses to null, throws IllegalStateException and ends
        // onCreate.
        val jsonString = intent.getStringExtra("movie_plan") ?: error("Not found movie plan json string")
        val planResponse = MoviePlanResponseJsonAdapter(Moshi.Builder().build())
            .fromJson(jsonString) ?: error("")

        val recorder = RecorderImpl()
        MoviePlanManager.instance.loadSceneGroups(planResponse)
        // The file name uses the current time in milliseconds, so each run writes to its own file.
        val destPath = File(StorageDirs.cacheDir(), "output_${System.currentTimeMillis()}.mp4").absolutePath
        // The first callback hides the progress bar, the second does nothing and the third sets
        // the progress. Each posts its UI change through lifecycleScope on the main dispatcher, so
        // any pending update is cancelled once the activity is destroyed.
        recorder.startRecording(destPath, {
            lifecycleScope.launch(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.progress).apply {
                    visibility = View.INVISIBLE
                }
            }
        }, {}, { progress ->
            lifecycleScope.launch(Dispatchers.Main) {
                findViewById<ProgressBar>(R.id.progress).apply {
                    this.progress = progress
                }
            }
        })
        // 填充默认字幕
        planResponse.moviePlan.subtitles = MoviePlanResponse.MoviePlan.Subtitles()
        // The JSON sent to Unity holds the default Subtitles that were set just above.
        val mpJson = MoviePlanResponse_MoviePlanJsonAdapter(Moshi.Builder().build())
            .toJson(planResponse.moviePlan)
        // The recorder's export listener is registered before the start message, so Unity's export
        // events have a receiver.
        BestelUnityBridge.setupExportDelegate(recorder.exportListener)
        // The thread waits a fixed 1000 ms and then sends the message on the UI thread; the delay
        // does not depend on whether the Unity player is ready.
        object : Thread() {
            override fun run() {
                super.run()
                Thread.sleep(1000)
                runOnUiThread {
                    UnityPlayerActivity.UnitySendMessage("AIExportPlanController", "ExportStart", mpJson)
                }
            }
        }.start()

        unityPlayer = SaladUnityPlayer.getInstance()
        // If getInstance returns null, nothing is added and every forwarded call below is skipped.
        unityPlayer?.let {
            findViewById<FrameLayout>(R.id.flContainer).addView(it)
            it.requestFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player comes from getInstance, so it is only detached from the container here, not
        // destroyed.
        unityPlayer?.also { player ->
            findViewById<FrameLayout>(R.id.flContainer)?.removeView(player)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        unityPlayer?.lowMemory()
    }

    override fun onPause() {
        super.onPause()
        unityPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        unityPlayer?.resume()
    }

    override fun onStop() {
        super.onStop()
        unityPlayer?.stop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the critical level while running triggers lowMemory; all other trim levels are
        // ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer?.lowMemory()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        unityPlayer?.windowFocusChanged(hasFocus)
    }
}
