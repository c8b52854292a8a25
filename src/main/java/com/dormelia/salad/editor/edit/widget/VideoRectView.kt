/*
 * Draws the rounded background of a music clip strip behind the inflated label views. It is either
 * a solid fill or, in fade mode, dark gradients at the two ends whose widths come from the fade
 * times. setMusicInfo supplies the name, the duration text and the width used to size the fades.
 * fadeShow switches the mode and hides the labels, while startFade and endFade each adjust one
 * end. Every setter stores state and requests a redraw, and dispatchDraw paints from that state
 * before drawing the children.
 */
package com.dormelia.salad.editor.edit.widget

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormelia.salad.editor.R
import com.dormelia.salad.core.utils.DensityUtils
import app.editor.preview.setSpanText
import kotlin.math.roundToInt

class VideoRectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Fade times, turned into pixel widths by fadeLen at draw time.
     */
    private var mFadeStartTime: Float = 0f
    private var mFadeEndTime: Float = 0f
    private var mFadeShow: Boolean = false

    private var mVideoTime = 0.0
    /**
     * Width basis for fade lengths; it stays 0 until setMusicInfo, so fades have zero width before
     * then.
     */
    private var mVideoWidth = 0

    private val mRadius = DensityUtils.dp2px(6f)
    /**
     * Vertical inset of the fade shapes; it is 0 dp here, so the shapes span the full height.
     */
    private val mMargin = DensityUtils.dp2px(0f)
    private val colorStart: Int by lazy { ContextCompat.getColor(context, R.color.black) }
    private val colorEnd: Int by lazy { ContextCompat.getColor(context, R.color.transparent) }

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_layout_video, this)
        findViewById<ViewGroup>(R.id.videoRoot)?.apply {
            layoutTransition?.apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        }
    }

    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }


    /**
     * Pixel length of a fade: with mVideoWidth 500 and a fade time of 2.5, this is 2.5 × 500 × 2 /
     * 25 = 100 px, rounded to the nearest pixel.
     */
    private fun fadeLen(fadeTime: Float) = (fadeTime * mVideoWidth * 2 / 25).roundToInt()

    private fun setInfoStatus() {
        // INVISIBLE rather than GONE keeps the labels' layout space, so toggling fade mode does
        // not shift or resize the strip.
        findViewById<ImageView>(R.id.ivMusic).visibility =
            if (mFadeShow) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.tvMusicName).visibility =
            if (mFadeShow) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.tvMusicTime).visibility =
            if (mFadeShow) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Painting before super.dispatchDraw puts this background underneath the child views.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val vw = measuredWidth * 1f
        val vh = measuredHeight * 1f
        mPaint.style = Paint.Style.FILL
        if (mFadeShow){
            val fadeStart = fadeLen(mFadeStartTime).toFloat()

            // With three evenly spaced colors, the fill is solid from the left edge to halfway
            // across the fade, then fades to transparent at fadeStart.
            mPaint.shader = LinearGradient(
                0f, 0f, fadeStart, 0f,
                intArrayOf(colorStart,colorStart,colorEnd), null, Shader.TileMode.CLAMP
            )
            canvas?.drawRoundRect(0f, mMargin, fadeStart, vh-mMargin, mRadius, mRadius, mPaint)

            val fadeEnd =  vw-fadeLen(mFadeEndTime)
            // Mirror of the left fade: transparent at fadeEnd, reaching full color halfway to the
            // right edge and staying solid to the edge.
            mPaint.shader = LinearGradient(
                fadeEnd, 0f, vw, 0f,
                intArrayOf(colorEnd,colorStart,colorStart), null, Shader.TileMode.CLAMP
            )
            canvas?.drawRoundRect(fadeEnd, mMargin, vw, vh-mMargin, mRadius, mRadius, mPaint)

        }else{
            mPaint.color = ContextCompat.getColor(context, R.color.music_video_solid)
            // The shared Paint may still hold a gradient from an earlier fade-mode draw, and that
            // gradient would override the solid color.
            mPaint.shader = null
            canvas?.drawRoundRect(0f, 0f, vw, vh, mRadius, mRadius, mPaint)
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Changes only the stored time; the change is visible only while fade mode is on.
     */
    fun startFade(fadeStart:Float) {
        mFadeStartTime = fadeStart
        postInvalidate()
    }

    fun endFade(fadeEnd: Float) {
        mFadeEndTime = fadeEnd
        postInvalidate()
    }

    /**
     * Sets both fade times and the mode together and updates label visibility, which startFade and
     * endFade leave alone.
     */
    fun fadeShow(fadeStart:Float,fadeEnd:Float,showFade:Boolean){
        mFadeStartTime = fadeStart
        mFadeEndTime = fadeEnd
        mFadeShow = showFade
        setInfoStatus()
        postInvalidate()
    }

    fun setMusicInfo(musicName: String, videoTime: Double, videoWidth: Int) {
        mVideoTime = videoTime
        mVideoWidth = videoWidth

        findViewById<TextView>(R.id.tvMusicName).text = musicName
        findViewById<TextView>(R.id.tvMusicTime).setSpanText {
            // The duration is truncated, so 12.9 shows as 12s.
            append("${videoTime.toInt()}")
            append("s")
        }
        setInfoStatus()
        postInvalidate()
    }
}
