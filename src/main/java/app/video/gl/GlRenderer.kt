/*
 * Compiles a pass-through shader pair for either a 2D or an external texture, and draws that
 * texture over a quad that fills clip space. prepareSurface must run once with a GL context
 * current before onDrawFrame, which otherwise uses program 0. release deletes the program and
 * needs that same context.
 */
package app.video.gl

import android.opengl.GLES11Ext
import android.opengl.GLES30
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws one texture over the whole current surface: a 2D texture ([prepareSurface]) or the
 * decoder's external OES texture ([external]).
 */
class GlRenderer(private val external: Boolean = false) {
    private var program = 0
    /**
     * Direct, native-order storage so GL can read the vertices from it: 16 floats, 64 bytes.
     */
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder())
        .asFloatBuffer().apply { put(QUAD).position(0) }

    fun prepareSurface() {
        val sampler = if (external) "samplerExternalOES" else "sampler2D"
        // The extension directive has to come before all other shader code, so the header goes
        // first.
        val header = if (external) "#extension GL_OES_EGL_image_external : require\n" else ""
        val fragment = "${header}precision mediump float;\nvarying vec2 vTex;\nuniform $sampler sTex;\n" +
                "void main() { gl_FragColor = texture2D(sTex, vTex); }"
        program = GLES30.glCreateProgram().also {
            GLES30.glAttachShader(it, compile(GLES30.GL_VERTEX_SHADER, VERTEX))
            GLES30.glAttachShader(it, compile(GLES30.GL_FRAGMENT_SHADER, fragment))
            GLES30.glLinkProgram(it)
        }
    }

    fun onDrawFrame(textureId: Int) {
        GLES30.glClearColor(0f, 0f, 0f, 1f)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        GLES30.glUseProgram(program)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        // The binding target has to match the sampler type chosen in prepareSurface.
        GLES30.glBindTexture(if (external) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES30.GL_TEXTURE_2D, textureId)
        val position = GLES30.glGetAttribLocation(program, "aPos")
        val texCoord = GLES30.glGetAttribLocation(program, "aTex")
        // GL reads from the buffer's current position: 0 for positions, 2 for texture coordinates.
        quad.position(0)
        // A stride of 16 bytes is four floats per vertex: x, y, s, t.
        GLES30.glVertexAttribPointer(position, 2, GLES30.GL_FLOAT, false, 16, quad)
        GLES30.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES30.glVertexAttribPointer(texCoord, 2, GLES30.GL_FLOAT, false, 16, quad)
        GLES30.glEnableVertexAttribArray(texCoord)
        // Four strip vertices make two triangles that cover the whole viewport.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun release() {
        GLES30.glDeleteProgram(program)
    }

    private fun compile(type: Int, source: String): Int = GLES30.glCreateShader(type).also {
        GLES30.glShaderSource(it, source)
        GLES30.glCompileShader(it)
    }

    companion object {
        private const val VERTEX = "attribute vec4 aPos;\nattribute vec2 aTex;\nvarying vec2 vTex;\n" +
                "void main() { gl_Position = aPos; vTex = aTex; }"

        /** x, y, s, t for a full-screen strip. */
        private val QUAD = floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f)
    }
}
