package app.video.codec

import android.opengl.GLES30
import e.a.a.a.log.AppLog

/**
 * Wraps one GL framebuffer name; it must be constructed on a thread with a current GL context.
 */
class Framebuffer {
    var framebufferId = -1

    init {
        val framebuffer = IntArray(1)
        GLES30.glGenFramebuffers(1, framebuffer, 0)
        // A failed generation is logged and rethrown, so a constructed instance never keeps the -1
        // id.
        val error = GLES30.glGetError()
        if (error != GLES30.GL_NO_ERROR) {
            val throwable = RuntimeException()
            AppLog.e("SLGL", "glGenFrameBuffer: glError $error", throwable)
            throw throwable
        }
        framebufferId = framebuffer[0]
    }
}
