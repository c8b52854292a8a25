/*
 * Shows a full-screen preview of a video whose cover and video URIs arrive as the intent extras
 * "cover_uri" and "video_uri". initData postpones the shared-element enter transition and loads
 * the cover into ivCover through Glide, with failure and success listeners that receive the
 * activity. Video playback begins only when the shared-element transition ends. onDestroy clears
 * playing and stops playback before the base class tears down.
 */
package com.dormelia.salad.sceneryShot

import android.transition.Transition
import android.transition.TransitionInflater
import com.dormelia.salad.core.arch.CoreActivity
import app.scenery.player.cover.LoadingCoverView
import app.scenery.ui.VideoCoverLoadFailListener
import app.scenery.ui.VideoCoverLoadSuccessListener
import app.scenery.ui.VideoPreviewCloseListener
import app.scenery.ui.VideoPreviewEventListener
import e.a.a.a.glide.glide
import e.a.a.a.glide.listener
import e.a.a.a.glide.loadSign
import com.bumptech.glide.Priority
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.kk.taurus.playerbase.render.AspectRatio.AspectRatio_FILL_WIDTH
import kotlinx.android.synthetic.main.scenery_shot_activity_video_preview.*

class VideoPreviewActivity : CoreActivity(R.layout.scenery_shot_activity_video_preview) {

    var playing = false
    private lateinit var videoUri: String
    private lateinit var coverUri: String

    // The listener reads videoUri, which is assigned further down in this method. This works
    // because the transition cannot end until initData has returned.
    override fun initData() {
        val transition = TransitionInflater.from(this).inflateTransition(R.transition.media_preview).apply {
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                }

                // The data source is set only here, so the video does not load or play until the
                // cover has animated into place.
                override fun onTransitionEnd(transition: Transition) {
                    videoView.setDataSource(DataSource(videoUri))
                    videoView.start()
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            })
        }
        window.sharedElementEnterTransition = transition
        // Holds the enter transition until it is started again later; nothing in this method
        // resumes it.
        postponeEnterTransition()


        // A missing extra throws IllegalStateException and stops the activity during setup.
        coverUri = intent.getStringExtra("cover_uri") ?: error("need cover uri")
        videoUri = intent.getStringExtra("video_uri") ?: error("need video uri")

        mask.setOnClickListener(VideoPreviewCloseListener(this))
        videoView.apply {
            setVideoOnlyMode(true)
            setRenderType(0)
            setAspectRatio(AspectRatio_FILL_WIDTH)
            switchDecoder(1)
            val receiverGroup = ReceiverGroup().apply {
                // The loading cover is registered under the key "loading_cover" so the player can
                // show it while the video buffers.
                addReceiver("loading_cover", LoadingCoverView(applicationContext))
            }
            setReceiverGroup(receiverGroup)
            setOnPlayerEventListener(VideoPreviewEventListener(this@VideoPreviewActivity))
        }
        glide().loadSign(coverUri).dontAnimate().priority(Priority.HIGH)
            .listener(VideoCoverLoadFailListener(this@VideoPreviewActivity),
                VideoCoverLoadSuccessListener(this@VideoPreviewActivity))
            .into(ivCover)
    }

    override fun onDestroy() {
        playing = false
        // Playback is stopped before super.onDestroy so the player is released while the view
        // still exists.
        videoView.stopPlayback()
        super.onDestroy()
    }

    companion object {
        const val defaultCode = 0x00000000
    }
}
