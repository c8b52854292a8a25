/*
 * Decodes still images into Bitmaps and copies them into existing GL textures. Local content uris
 * are decoded through the engine's context, and movie-plan assets through a file path looked up
 * from moviePlanManager. Both routes end in uploadBitmap, which records the uri in cachedUris and
 * writes the pixels from the texture's origin. Calls must run on a thread with a current GL
 * context. decodedSizes is cleared together with cachedUris but is not written here.
 */
package app.codec

import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLES30
import android.opengl.GLUtils
import android.util.Size
import e.a.a.k.engine.EngineBase
import e.a.a.a.log.AppLog
import app.opengl.util.checkGlError
import app.util.BitmapUtils
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TextureUploader(
  val renderFlow: EngineBase,
  preCache: PreCache,
) {
  lateinit var moviePlanManager: MoviePlanManager

  // 缓存路径 + 宽高
  val decodedSizes = ConcurrentHashMap<String, Size>()
  /**
   * The same uri is appended again on every upload, so the list can hold duplicates.
   */
  val cachedUris = CopyOnWriteArrayList<String>()

  /**
   * 解码本地图片并上传到纹理
   */
  fun loadImageToTexture(uri: String, textureId: Int, width: Int, height: Int) {
    try {
      // 加载bitmap
      val bitmap = renderFlow.context.let { context ->
        val parse = Uri.parse(uri)
        BitmapUtils.decodeBitmapFromUri(context, parse)
      }

      if (bitmap == null) {
        AppLog.error("ImageDecoderMgr", "[decode] failed decode")
        return
      }

      uploadBitmap(textureId, uri, bitmap)

    } catch (e: FileNotFoundException) {
      AppLog.error("ImageDecoderMgr","[decode] file not found: $uri")
    }
  }

  /**
   * texSubImage2D needs the texture to be allocated already and at least as large as the bitmap.
   * The bitmap is written at offset 0,0, and any texels beyond it keep their old contents.
   */
  fun uploadBitmap(textureId: Int, uri: String, bitmap: Bitmap) {
    // The uri is recorded before the GL calls, so it stays listed even if they report an error.
    cachedUris.add(uri)

    // 绑定纹理
    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId)
    checkGlError("glBindTexture")

    // 上传位图数据
    GLUtils.texSubImage2D(
      GLES30.GL_TEXTURE_2D, 0,
      0, 0,
      bitmap
    )

    checkGlError("glTexImage2D")

    // 解绑纹理
    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
    checkGlError("glBindTexture")
  }

  /**
   * movie plan 图片解码后，上传到 GPU 纹理
   */
  fun loadVivaMovie(uri: String, textureId: Int) {
    val filePath = moviePlanManager.findLocalPath(uri)
    // A null or empty path from the plan ends the call and leaves the texture untouched.
    if (filePath.isNullOrEmpty()) {
      AppLog.warn("ImageDecoderMgr","[decode] $uri not found path")
      return
    }

    val bitmap = BitmapUtils.decodeBitmapFromPath(filePath)
    if (bitmap == null) {
      AppLog.error("ImageDecoderMgr","[decode] failed decode $filePath")
      return
    }

    uploadBitmap(textureId, uri, bitmap)
  }

  /** Forgets the uploaded textures, so each is decoded again on the next frame that needs it. */
  fun clearPendingEvents() {
    cachedUris.clear()
    decodedSizes.clear()
  }
}
