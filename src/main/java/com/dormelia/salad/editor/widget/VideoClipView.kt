/*
 * Shows a clip panel with a label for the clip length and a VideoScrollView fed the source, total
 * time, clip time, clip start and factor. It also moves a pointer across a 265dp strip according
 * to playback progress. setData stores the values and pushes them to the child views right away,
 * and the listener calls pass straight through to the VideoScrollView.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import e.a.a.a.log.AppLog
import app.editor.preview.toRoundedInt
import app.editor.preview.renderText
import app.editor.preview.toIntDP
import com.dormelia.salad.editor.R

class VideoClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {
    private val mVideoWidth = 265.toIntDP()

    private var mFactor: Float = 1.0f
    private var mUri: String = ""
    private var mTotalTime: Float = 2f
    private var mClipTime: Float = 2f
    private var mClipStartTime: Float = 0f
    private var mProgress: Float = 0f

    init {
        // The two-argument inflate attaches the layout's views to this layout.
        LayoutInflater.from(context).inflate(R.layout.editor_video_clip, this)
    }

    private fun initData() {
        findViewById<AppCompatTextView>(R.id.tvClipTime)
                .renderText {
                    // Multiplying by 100, converting with toRoundedInt and dividing by 100 leaves
                    // at most two decimals before the "s".
                    append(((mClipTime * 100).toRoundedInt() / 100.0f).toString())
                    append("s")
                }

        findViewById<VideoScrollView>(R.id.videoScrollView).setData(mUri,
                mTotalTime, mClipTime, mClipStartTime, mFactor)
    }

    fun addChangeListener(listener: VideoScrollView.ScrollListener) {
        findViewById<VideoScrollView>(R.id.videoScrollView)
                .addChangeListener(listener)
    }

    fun removeChangeListener(listener: VideoScrollView.ScrollListener) {
        findViewById<VideoScrollView>(R.id.videoScrollView)
                .removeChangeListener(listener)
    }

    fun setData(uri: String, totalTime: Float, clipTime: Float, clipStartTime: Float, factor: Float) {
        AppLog.debug("xyz", "scroll data info " +
                "totalTime:" + totalTime +
                "  clipStart:" + clipStartTime +
                "  clipTime" + clipTime
        )
        mUri = uri
        mTotalTime = totalTime
        mClipTime = clipTime
        mClipStartTime = clipStartTime
        mFactor = factor
        initData()
    }

    fun setProgress(progress: Float) {
        // Values outside 0 to 1 are ignored and the pointer keeps its last position. A progress of
        // 0.5 moves the pointer to half of 265dp.
        if (progress < 0 || progress > 1) {
            return
        }
        mProgress = progress
        val translationX = mVideoWidth * progress
        findViewById<View>(R.id.videoPointer).translationX = translationX
    }
}
