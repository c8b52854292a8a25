/*
 * Shows a full-screen preview of one image or video, entered through a postponed shared-element
 * transition. initData reads the media and cover size from the intent, loads a bitmap of the cover
 * at that size through Glide, and prepares the video view for videos. When the enter transition
 * ends, the full image is loaded at ivPreview's size or the video starts. The exiting flag, set in
 * finishAfterTransition, stops this from happening when the transition ends on the way out.
 * Tapping the mask leaves the screen, first swapping a ready video for its current frame.
 */
package com.dormelia.salad.editor.album

import android.transition.Transition
import android.transition.TransitionInflater
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import e.a.a.a.glide.glide
import e.a.a.a.glide.listener
import com.dormelia.salad.core.utils.isViewUnavailable
import album.tasks.BitmapPreviewTarget
import album.tasks.GifPreviewTarget
import album.tasks.PreviewLoadFailedListener
import album.tasks.PreviewPlayerEventListener
import album.tasks.PreviewResourceReadyListener
import com.bumptech.glide.Priority
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.R
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import kotlinx.android.synthetic.main.album_activit_media_preview.*

class MediaPreviewActivity : CoreActivity(R.layout.album_activit_media_preview) {
    private lateinit var media: MediaStoreMedia
    private lateinit var coverSize: IntArray
    var exiting = false
    // Nothing in this class sets this true; it is public so other code can mark playback as ready,
    // and onDestroy clears it.
    var videoReady = false

    override fun finishAfterTransition() {
        exiting = true
        super.finishAfterTransition()
    }

    override fun initData() {
        exiting = false
        val sharedTransition = TransitionInflater.from(this)
            .inflateTransition(R.transition.media_preview)
        sharedTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                // The window reuses the enter transition for the return when no return transition
                // is set, so this callback can also fire while leaving.
                if (exiting) return
                if (media.isImage) {
                    this@MediaPreviewActivity.glide().also {
                        it.load(media.uri)
                            .priority(Priority.HIGH)
                            .into(
                                GifPreviewTarget(
                                    this@MediaPreviewActivity,
                                    ivPreview.width,
                                    ivPreview.height
                                )
                            )
                    }
                } else {
                    videoView.setDataSource(DataSource(media.uri.toString()))
                    videoView.start()
                }
            }

            override fun onTransitionResume(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionStart(transition: Transition) {
            }
        })
        window.sharedElementEnterTransition = sharedTransition
        postponeEnterTransition()
        // A missing cover_size or media extra makes error throw IllegalStateException and ends
        // initData.
        coverSize = intent.getIntArrayExtra("cover_size") ?: error("need cover size")
        media = intent.getParcelableExtra("media") ?: error("need media")

        mask.setOnClickListener {
            when {
                media.isImage -> finishAfterTransition()
                // The video's current frame is copied from the TextureView before playback is
                // released, so the closing transition shows that frame instead of a blank view.
                videoReady -> {
                    videoView.stop()
                    val renderView = videoView.render?.renderView
                    val bitmap = (renderView as? TextureView)?.bitmap
                    videoView.stopPlayback()

                    // If the render view is not a TextureView or yields no bitmap, the screen
                    // closes without the frame.
                    if (bitmap == null) {
                        finishAfterTransition()
                    } else {
                        if (videoView.visibility != View.GONE) videoView.setVisibility(View.GONE)
                        ivPreview.setImageBitmap(bitmap)
                        finishAfterTransition()
                    }
                }
                else -> {
                    finishAfterTransition()
                }
            }
        }

        if (media.isVideo) {
            videoView.setRenderType(0)
            videoView.setAspectRatio(AspectRatio.AspectRatio_FILL_WIDTH)
            videoView.switchDecoder(1)
            videoView.setOnPlayerEventListener(PreviewPlayerEventListener(this))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // coverSize must hold at least two entries; its first two go in the positions where
        // ivPreview's width and height go for the full image.
        glide().asBitmap()
            .load(media.uri)
            .priority(Priority.HIGH)
            .listener(PreviewLoadFailedListener(this), PreviewResourceReadyListener(this))
            .into(
                BitmapPreviewTarget(
                    this@MediaPreviewActivity,
                    coverSize[0],
                    coverSize[1]
                )
            )
    }

    override fun onPause() {
        super.onPause()
        if (media.isVideo) {
            videoView.apply {
                // pause and resume are skipped when isViewUnavailable reports the view unusable.
                if (!isViewUnavailable(this)) pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (media.isVideo) {
            videoView.apply {
                if (!isViewUnavailable(this)) resume()
            }
        }
    }

    override fun onDestroy() {
        videoReady = false
        videoView.stopPlayback()
        super.onDestroy()
    }
}
