/*
 * Export engine that wraps a UnityExportListener pipeline. startRecording points the pipeline's
 * size parser, releaser and decoder at the shared MoviePlanManager instance. It also sets the
 * output path and callbacks and computes the number of frames to export. release frees the
 * decoder's resources, clears cached sizes and finishes the releaser.
 */
package e.a.a.k.engine

import app.codec.MoviePlanManager
import app.render.unity.UnityExportListener

/**
 * 导出
 */
internal class RecorderImpl : EngineBase() {
    private val pipeline = UnityExportListener(this)
    val exportListener: UnityExportListener = pipeline

    override fun release() {
        pipeline.apply {
            decoder.releaseAll()
            sizeParser.sizeCache.clear()

            releaser.finish()
        }
    }

    fun startRecording(
        outputFilePath: String,
        onFinish: () -> Unit,
        onError: (Exception) -> Unit,
        onProgressChange: (Int) -> Unit
    ) {
        with(pipeline) {
            sizeParser.moviePlanManager = MoviePlanManager.instance
            releaser.moviePlanManager = MoviePlanManager.instance
            releaser.outputFilePath = outputFilePath
            decoder.setMoviePlanManager(MoviePlanManager.instance)

            // Total number of frames to export
            val options = MoviePlanManager.instance.moviePlan.moviePlan.options
            // fps times period, truncated: 30 fps with period 4.5 gives 135.
            totalCount = (options.fps * options.period).toInt()
            this.errorCallback = onError
            this.onCompleteCallback = onFinish
            this.progressCallback = onProgressChange
        }
    }
}
