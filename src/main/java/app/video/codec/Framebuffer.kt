/*
 * Wraps one OpenGL ES 3.0 framebuffer object. The constructor generates it, and logs and throws if
 * GL reports an error. Binding attaches a texture as colour attachment 0, unbinding detaches it
 * and restores the default framebuffer, and destroy deletes it. Every call needs a current GL
 * context on the calling thread.
 */
package app.video.codec

import android.opengl.GLES30
import e.a.a.a.log.AppLog

class Framebuffer {
    /**
     * -1 means no framebuffer is held, either before generation succeeds or after destroy.
     */
    var framebufferId = -1

    init {
        val framebuffer = IntArray(1)
        GLES30.glGenFramebuffers(1, framebuffer, 0)
        val error = GLES30.glGetError()
        if (error != GLES30.GL_NO_ERROR) {
            val throwable = RuntimeException()
            AppLog.error("SLGL", "glGenFrameBuffer: glError $error", throwable)
            throw throwable
        }
        framebufferId = framebuffer[0]
    }

    /** Attaches [textureId] as the colour target and binds this framebuffer for drawing. */
    fun bindTexture2D(textureId: Int) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferId)
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, textureId, 0)
    }

    fun unbindTexture2D() {
        // The detach acts on whichever framebuffer is bound, so it must run before binding 0.
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, 0, 0)
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
    }

    fun destroy() {
        GLES30.glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
        framebufferId = -1
    }
}
