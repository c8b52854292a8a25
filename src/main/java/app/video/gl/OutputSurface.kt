/*
 * Receives decoded frames as an external GL texture and redraws them. Construction makes a pbuffer
 * context current, creates the texture in it and wraps it in a SurfaceTexture whose Surface the
 * decoder writes to. The frame callback raises a flag under a lock. awaitNewImage waits for that
 * flag, clears it and latches the frame, and drawImage renders the frame at width by height.
 */
package app.video.gl

import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.GLES11Ext
import android.opengl.GLES30
import android.view.Surface
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * The decoder's output: a GL context of its own (sharing [shareContext]) current on the calling
 * thread, an external texture fed through [surface]; [awaitNewImage] waits for a decoded frame and
 * [drawImage] draws it into the bound framebuffer.
 */
class OutputSurface(val width: Int, val height: Int, shareContext: EGLContext?) {
    /**
     * Made current first, so the texture and shader set-up that follow run in this context.
     */
    private val eglCore = EglCore(null, shareContext).apply { makeCurrent() }
    private val textureId = IntArray(1).also {
        GLES30.glGenTextures(1, it, 0)
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, it[0])
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
    }[0]
    private val renderer = GlRenderer(external = true).apply { prepareSurface() }
    private val lock = ReentrantLock()
    private val frameReady = lock.newCondition()
    private var available = false
    /**
     * Incoming buffers default to width by height.
     */
    private val surfaceTexture = SurfaceTexture(textureId).apply {
        setDefaultBufferSize(width, height)
        // The callback can arrive on another thread, so the flag is set under the lock.
        setOnFrameAvailableListener {
            lock.lock()
            try {
                available = true
                frameReady.signalAll()
            } finally {
                lock.unlock()
            }
        }
    }
    val surface = Surface(surfaceTexture)

    fun awaitNewImage() {
        lock.lock()
        try {
            // The loop covers spurious wake-ups. Each wait allows 2.5 seconds before it throws.
            while (!available) {
                check(frameReady.await(2500, TimeUnit.MILLISECONDS)) { "frame wait timed out" }
            }
            // Clearing the flag consumes the signal, so several frames signalled before the wait
            // count as one.
            available = false
        } finally {
            lock.unlock()
        }
        // Runs outside the lock, on the thread where this context is current.
        surfaceTexture.updateTexImage()
    }

    fun drawImage() {
        GLES30.glViewport(0, 0, width, height)
        renderer.onDrawFrame(textureId)
    }

    fun release() {
        // The EGL core goes last because deleting the program still needs its context.
        surface.release()
        surfaceTexture.release()
        renderer.release()
        eglCore.release()
    }
}
