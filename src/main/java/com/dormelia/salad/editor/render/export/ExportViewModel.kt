/*
 * Runs a video export. onRenderReset picks a fresh output path, applies the saved resolution and
 * watermark choice to the shared movie plan, then prepares that plan. startRender passes the path
 * and the finish, error and progress handlers to a RecorderImpl. The companion's addMusic cuts the
 * chosen music range, fades it, and muxes it onto a finished video with FFmpeg; it returns the
 * original path when no track is set or a step reports failure. cleanupExport stops the bridge
 * export, clears its delegates and deletes videoPath, which onRenderReset must set before
 * startRender uses it.
 */
package com.dormelia.salad.editor.render.export

import android.app.Application
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.dormelia.salad.core.utils.DensityUtils
import app.ffmpeg.FFmpegExecutor
import e.a.a.a.log.AppLog
import app.common.Utils
import app.common.FileUtils
import app.common.StorageDirs
import app.common.SupportResolutions
import app.editor.audio.cutAudio
import app.editor.audio.fadeAudio
import app.render.compress.ExportStage
import app.editor.export.exportStart
import app.editor.export.OnRenderFinishedAction
import app.editor.export.RenderErrorHandler
import app.editor.export.RenderProgressHandler
import app.codec.MoviePlanManager
import e.a.a.k.engine.EngineBase
import e.a.a.k.engine.RecorderImpl
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.editor.render.RenderFlowViewModel
import com.dormelia.salad.editor.render.export.ExportActivity.ExportMusicConfig
import com.renbenix.bestel.bridge.BestelUnityBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class ExportViewModel(application: Application) : RenderFlowViewModel<EngineBase>(application) {

    companion object {

        /**
         * Each call builds a new unique file name in the output_video cache subdirectory, so
         * repeated exports never reuse a path.
         */
        fun createOutputPath(): String {
            return File(
                StorageDirs.subDir(StorageDirs.cacheDir(), "output_video"),
                "${DensityUtils.uniqueName()}_salad.mp4"
            ).absolutePath
        }

        suspend fun addMusic(
            outputPath: String,
            musicConfig: ExportMusicConfig,
        ): String {
            // With no music track, the video path is returned as is, before any temporary file is
            // named.
            val albumPath = MoviePlanManager.instance.musicPath ?: return outputPath
            val newOutputPath = createOutputPath()
            val tag = "MusicAdd"
            val startTime = System.currentTimeMillis()
            val cutMusic = File(
                StorageDirs.audioDir(),
                "cut_${DensityUtils.uniqueName()}.mp3"
            )
            // Times are later multiplied by 1000 to give milliseconds, so they are in seconds:
            // startTime 2 and endTime 12 give duration 10 and "-t 10000ms".
            val duration = musicConfig.endTime - musicConfig.startTime
            val result = withContext(Dispatchers.IO) {
                cutAudio(
                    startTime = musicConfig.startTime,
                    path = albumPath,
                    to = duration,
                    outPath = cutMusic.absolutePath,
                )
            }
            if (!result) return outputPath
            val fadeFile = File(
                StorageDirs.audioDir(),
                "fade_${DensityUtils.uniqueName()}.mp3"
            )
            run {
                val input = cutMusic.absolutePath
                val onput = fadeFile.absolutePath
                val fadeIn = musicConfig.fadeIn
                val fadeOut = musicConfig.fadeOut
                // The fade-out starts at this point so that it ends with the clip: duration 10 and
                // fadeOut 2 start the fade-out at 8.
                val durationWithoutFadeOut = duration - fadeOut
                if (fadeIn < 0f || fadeOut < 0f) {
                    throw IllegalArgumentException("fade time must >= 0")
                }
                val result = withContext(Dispatchers.IO) {
                    fadeAudio(
                        fadeIn = fadeIn,
                        fadeOut = fadeOut,
                        audioPath = input,
                        outPath = onput,
                        start = 0.0,
                        outStart = durationWithoutFadeOut
                    )
                }
                // The cut file is removed whether or not the fade succeeded, so only the faded
                // file remains.
                cutMusic.delete()
                if (!result) return outputPath
            }
            // Mux the faded music into the video, trimmed to the music duration
            val cmd = "-i $outputPath -i ${fadeFile.absolutePath} " +
                    "-c:v copy -c:a aac -shortest $newOutputPath -t ${(duration * 1000).toLong()}ms"
            // The video stream is copied without re-encoding, and -shortest stops the output at
            // the shorter of the two inputs.
            val success = FFmpegExecutor().execute(cmd)
            val cost = System.currentTimeMillis() - startTime
            fadeFile.delete()
            AppLog.debug(tag, "cost: $cost ms")
            if (success) {
                // On success the input video is deleted, so callers must switch to the returned
                // path.
                FileUtils.deleteFile(File(outputPath))
                return newOutputPath
            } else {
                return outputPath
            }
        }
    }

    override fun getPageName(): String = "template_output_page"

    @Volatile
    var startTime = 0L

    @Volatile
    var lastProgressTime = 0L

    @Volatile
    var exporting = false

    lateinit var videoPath: String

    lateinit var musicConfig: ExportMusicConfig

    var exportResultCallback: ((String, Uri) -> Unit)? = null

    var completionCallback: (() -> Unit)? = null

    override fun createRenderFlow(): EngineBase {
        return RecorderImpl()
    }

    override fun onRenderReset() {
        videoPath = createOutputPath()
        uploadProgress.postValue(100)
        // Values 0, 1 and 2 map to 480p, 720p and 1080p. Any other value leaves the plan's current
        // resolution unchanged.
        val saveResolution = SaladSpCache.selectResolution
        val resolution = when (saveResolution) {
            0 -> SupportResolutions.SUPPORT_480P
            1 -> SupportResolutions.SUPPORT_720P
            2 -> SupportResolutions.SUPPORT_1080P
            else -> null
        }
        if (resolution != null) {
            // frameType decides whether the horizontal or the vertical size of the chosen preset
            // is used.
            val r = if (Utils.isHorizontal(frameType)) {
                resolution.horizontal
            } else {
                resolution.vertical
            }
            MoviePlanManager.instance.setResolution(r)
        }
        // The plan is held by a singleton, so clearing its watermarks also affects later users of
        // the same plan.
        if (SaladSpCache.addWatermark.not()) {
            MoviePlanManager.instance
                .moviePlan
                .moviePlan
                .watermarks = emptyList()
        }
        // This runs after the resolution and watermark changes so that the prepared plan includes
        // them.
        prepareMoviePlan(MoviePlanManager.instance.moviePlan)
        AppLog.info("ExportViewModel", "onStart $videoPath")
    }

    override fun startRender() {
        AppLog.info("ExportViewModel", "startExport")
        // The cast depends on createRenderFlow returning a RecorderImpl.
        val recorder = renderFlow as RecorderImpl
        recorder.startRecording(
            videoPath,
            OnRenderFinishedAction(this),
            RenderErrorHandler(this),
            RenderProgressHandler(this),
        )
        stage.postValue(ExportStage.STARTED)
        // The start time is taken after recording has been started and the stage has been posted.
        startTime = System.currentTimeMillis()
        // completionCallback is invoked here, when the export starts, not when it finishes.
        completionCallback?.invoke()
        viewModelScope.launch(Dispatchers.Main) {
            exportStart()
        }
    }

    override suspend fun cleanupExport() {
        super.cleanupExport()
        with(BestelUnityBridge) {
            mExportController.ExportStop()
            setupExportDelegate(null)
            setupCenterDelegate(null)
        }
        // Cleanup can run before onRenderReset has assigned videoPath, and reading it then would
        // throw.
        if (this::videoPath.isInitialized) {
            withContext(Dispatchers.IO) {
                try {
                    FileUtils.deleteFile(File(videoPath))
                } catch (t: Exception) {
                    AppLog.error("ExportViewModel", "[release] delete video", t)
                }
            }
        }
    }
}
