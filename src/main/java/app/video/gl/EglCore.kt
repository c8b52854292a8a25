/*
 * Sets up EGL for GL ES 3: it initializes the default display, picks an RGBA8888 recordable
 * config, and creates a context that can share objects with another. It then attaches either a
 * window surface on the given Surface or a 1x1 pbuffer. makeCurrent binds surface and context to
 * the calling thread, and release tears everything down, display included.
 */
package app.video.gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL context (GLES 3, recordable, sharing [shareContext]) with a window surface on the
 * encoder's input [Surface]; or, without one, a 1x1 pbuffer surface.
 */
class EglCore(inputSurface: Surface?, shareContext: EGLContext?) {
    val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val context: EGLContext
    val surface: EGLSurface

    init {
        val version = IntArray(2)
        // Writes the EGL major and minor versions into version[0] and version[1].
        check(EGL14.eglInitialize(display, version, 0, version, 1)) { "eglInitialize failed" }
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
            EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Asks for at most one matching config; if none is found, it throws.
        check(EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) && count[0] > 0) { "eglChooseConfig failed" }
        // A shared context lets textures made in one context be drawn in the other.
        context = EGL14.eglCreateContext(
            display, configs[0], shareContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE), 0
        )
        check(context != EGL14.EGL_NO_CONTEXT) { "eglCreateContext failed" }
        surface = if (inputSurface != null) {
            EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, intArrayOf(EGL14.EGL_NONE), 0)
        } else {
            // Without a window, a tiny pbuffer still gives makeCurrent a surface to bind.
            EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        }
        check(surface != EGL14.EGL_NO_SURFACE) { "eglCreateSurface failed" }
    }

    fun makeCurrent() {
        check(EGL14.eglMakeCurrent(display, surface, surface, context)) { "eglMakeCurrent failed" }
    }

    /**
     * Frees the surface before the context, then the thread's EGL state, then the display; the
     * object is unusable afterwards.
     */
    fun release() {
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
    }

    companion object {
        /**
         * The config attribute for surfaces a video encoder can consume; EGL14 has no constant for
         * it.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
