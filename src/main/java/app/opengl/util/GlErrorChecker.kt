/*
 * Reads the GLES30 error flag after the operation named op; if any error is pending, it logs the
 * error code and throws a RuntimeException.
 */
@file:JvmName("GlErrorChecker")

package app.opengl.util

import android.opengl.GLES30
import e.a.a.a.log.AppLog

fun checkGlError(op: String) {
    val error = GLES30.glGetError()
    if (error != GLES30.GL_NO_ERROR) {
        val e = RuntimeException()
        AppLog.error(
            "",
            op + ": glError " + error,
            e
        )
        throw e
    }
}
