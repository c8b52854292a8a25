/*
 * Shows one music track as a strip sized 200dp by 56dp, with a pointer that moves across it by
 * progress. setData sizes videoRect and passes the track to both videoRect and musicView; it skips
 * the work when the new data equals the current one. Listener and fade calls pass straight through
 * to the child views.
 */
package com.dormelia.salad.editor.edit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.editor.model.MusicInfo
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.editor.R
import kotlinx.android.synthetic.main.editor_music_track.view.*

class MusicTrackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var mMusicTrack: MusicInfo? = null
    // Pixel width of the strip, used for layout and for pointer placement.
    private val mVideoWidth = DensityUtils.dp(200)
    private val mMusicH = DensityUtils.dp(56)
    private var mProgress = 0F
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.editor_music_track, this)
    }


    private fun initData() {
        mMusicTrack?.apply {
            val params = videoRect.layoutParams as LayoutParams
            params.width = mVideoWidth
            params.height = mMusicH
            videoRect.layoutParams = params
            videoRect.setMusicInfo(musicName, videoTime, mVideoWidth)
            musicView.setData(this, mMusicH, mVideoWidth)
        }
    }

    fun addChangeListener(listener: MusicView.ScrollListener) {
        musicView.addChangeListener(listener)
    }

    // Equality here uses ==, so passing equal data again does not rebuild the child views.
    fun setData(trackData: MusicInfo) {
        if (mMusicTrack == trackData)
            return
        mMusicTrack = trackData
        initData()
    }

    fun removeChangeListener(listener: MusicView.ScrollListener) {
        musicView.removeChangeListener(listener)
    }

    // Values outside 0..1 are ignored. For example, 0.5 moves the pointer half of the 200dp width
    // in pixels.
    fun setProgress(progress: Float) {
        if (progress < 0 || progress > 1)
            return
        mProgress = progress
        val pProgress = mVideoWidth * progress
        ivVideoPointer.translationX = pProgress
    }

    fun startFade(fadeStart: Float) {
        videoRect.startFade(fadeStart)
    }

    fun endFade(fadeEnd: Float) {
        videoRect.endFade(fadeEnd)
    }

    // With the defaults, both fade positions are 0 and the fade is hidden.
    fun fadeShow(fadeStart: Float = 0F, fadeEnd: Float = 0f, showFade: Boolean = false) {
        videoRect.fadeShow(fadeStart, fadeEnd, showFade)
    }
}
