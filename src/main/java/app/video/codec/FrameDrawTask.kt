package app.video.codec

import android.opengl.EGL14
import android.opengl.EGLExt
import e.a.a.a.log.AppLog
import java.util.concurrent.CountDownLatch

/**
 * Draws one texture as frame number frameIndex into the encoder's input surface and counts
 * doneLatch down when finished, so the caller can wait for each frame.
 */
class FrameDrawTask(private val encoder: VideoEncoder, private val frameIndex: Int, private val textureId: Int, private val doneLatch: CountDownLatch) : Runnable {
    override fun run() {
        // Presentation time in microseconds, derived from the frame index and the frame rate
        val ptsUs = (1.0 / encoder.frameRate * frameIndex * 1_000_000).toLong()
        encoder.run {
            // Without an EGL surface there is nothing to draw into; the frame is skipped but the
            // latch is still counted down.
            val eglCore = eglCore ?: return@run
            renderer?.onDrawFrame(textureId)

            AppLog.debug(VideoEncoder.TAG, "encode swapBuffers $ptsUs")

            // EGL expects the presentation time in nanoseconds
            EGLExt.eglPresentationTimeANDROID(eglCore.display,
                    eglCore.surface, ptsUs * 1000)
            EGL14.eglSwapBuffers(eglCore.display, eglCore.surface)

        }
        // Counted down on every path, so a waiter never blocks on a skipped frame.
        doneLatch.countDown()
    }

}
