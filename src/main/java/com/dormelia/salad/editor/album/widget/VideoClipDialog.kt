/*
 * Lets the user pick which window of a video clip to keep, playing it above a scrollable clip
 * strip. setupContent loads the media, derives a play speed that stretches clips shorter than
 * maxDuration to fill it, and wires the strip and player listeners, which report back through
 * startOffset and updateClipProgress. Confirm writes start, end and speed into the media, passes
 * it to onConfirm and dismisses; cancel only dismisses. The player pauses and resumes with the
 * fragment and stops when its view is destroyed.
 */
package com.dormelia.salad.editor.album.widget

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.core.arch.CoreDialogFragment
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.utils.isViewUnavailable
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.widget.VideoClipView
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dormelia.salad.core.R as CoreR
import editor.album.clip.VideoClipScrollListener
import editor.album.clip.VideoErrorListener
import editor.album.clip.VideoLayoutRunnable
import editor.album.clip.VideoPlayerEventListener

class VideoClipDialog : CoreDialogFragment() {


    var onConfirm: ((MediaStoreMedia) -> Unit)? = null
    /**
     * Start of the kept window in seconds; replaced by media.cutFrom in setupContent.
     */
    var startOffset = NO_VALUE.toFloat()
    var isClipLocked = false
    var maxDuration = 2f
    private var clipDuration = 2f
    var playSpeed = 1f
    /**
     * Must be assigned before the view is set up, since setupContent reads it; otherwise the
     * lateinit access throws.
     */
    lateinit var media: MediaStoreMedia
    override fun getLayoutResId() = R.layout.dialog_video_highlight

    override fun dismiss() {
        val view: ConstraintLayout = requireView().findViewById(R.id.highlightRoot)
        // super.dismiss is passed as the callback, so closing waits on the slide-out.
        slideOutTop(view) {
            super.dismiss()
        }
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // Back presses and outside taps don't close the dialog; only the cancel and confirm
        // buttons do.
        isCancelable = false
        val root: ConstraintLayout = view.findViewById(R.id.highlightRoot)
        slideInTop(root)
        clipDuration = media.duration
        startOffset = media.cutFrom
        AppLog.debug("", "" + media)
        val videoView: BaseVideoView = view.findViewById(R.id.videoCut)
        videoView.setRenderType(1)
        videoView.setAspectRatio(AspectRatio.AspectRatio_FILL_HEIGHT)
        videoView.switchDecoder(1)
        videoView.setDataSource(DataSource(media.uri.toString()))
        val itemDuration = (clipDuration * 1000).toInt()
        val maxItemDuration = (maxDuration * 1000).toInt()
        // a clip shorter than the max duration is played slower to fill it
        if (itemDuration < maxItemDuration) {
            // Integer division truncates: a 1.5 s clip with a 2 s max gives 1500 * 1000 / 2000 =
            // 750, so speed 0.75 and 2 s of playback. Clips at or above the max keep the current
            // playSpeed.
            playSpeed = (itemDuration * 1000 / maxItemDuration / 1000f)
        }
        videoView.setSpeed(playSpeed)
        videoView.post(VideoLayoutRunnable(this))
        val clipView: VideoClipView = view.findViewById(R.id.videoClipView)
        clipView.addChangeListener(VideoClipScrollListener(this))
        videoView.setOnPlayerEventListener(VideoPlayerEventListener(this))
        videoView.setOnErrorEventListener(VideoErrorListener)
        // The strip gets the clip length as played at this speed, e.g. 1.5 / 0.75 = 2 s.
        clipView.setData(media.uri.toString(), clipDuration / playSpeed, maxDuration, startOffset, playSpeed)
        // taps within 500 ms of the previous one are ignored
        view.findViewById<FrameLayout>(R.id.cancelVideoCut).setOnClickListener {
            val lastClickTime = it.getTag(CoreR.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClickTime == null || now - lastClickTime > 500L) {
                it.setTag(CoreR.id.last_click_time, now)
                dismiss()
            }
        }

        view.findViewById<FrameLayout>(R.id.confirmVideoCut).setOnClickListener {
            val lastClickTime = it.getTag(CoreR.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (lastClickTime == null || now - lastClickTime > 500L) {
                it.setTag(CoreR.id.last_click_time, now)
                media.cutFrom = startOffset
                // The source span is maxDuration scaled by speed: start 0, max 2, speed 0.75 gives
                // cutTo 1.5 s.
                media.cutTo = startOffset + maxDuration * playSpeed
                media.speedTimes = playSpeed
                onConfirm?.invoke(media)
                dismiss()
            }
        }
    }


    override fun onDestroyView() {
        onConfirm = null
        // Playback stops while the view still exists; onConfirm is cleared so no callback outlives
        // the dialog.
        view?.findViewById<BaseVideoView>(R.id.videoCut)?.stopPlayback()
        super.onDestroyView()
    }


    override fun onPause() {
        super.onPause()
        requireView().findViewById<BaseVideoView>(R.id.videoCut)?.apply {
            // This return leaves onPause itself, skipping pause.
            if (isViewUnavailable(this)) {
                return
            }
            pause()
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<BaseVideoView>(R.id.videoCut)?.apply {
            if (isViewUnavailable(this)) {
                return
            }
            resume()
        }
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onReleaseResources() {
    }


    /**
     * Sets the strip's progress to offsetSeconds over second, e.g. 1 over 2 gives 0.5. At 1 or
     * more the marker is pinned at 1 and the video seeks back to startOffset and restarts, looping
     * the chosen window. Nothing happens while isClipLocked is true.
     */
    fun updateClipProgress(offsetSeconds: Float, second: Float) {
        if (!isClipLocked) {
            val progress = offsetSeconds / second
            if (progress >= 1) {
                val clipView: VideoClipView = requireView().findViewById(R.id.videoClipView)
                clipView.setProgress(1f)
                val video: BaseVideoView = requireView().findViewById(R.id.videoCut)
                video.seekTo((startOffset * 1000).toInt())
                video.start()
            } else {
                val clipView: VideoClipView = requireView().findViewById(R.id.videoClipView)
                clipView.setProgress(progress)
            }
        }
    }

    companion object {
        val NO_VALUE = 0
    }
}
