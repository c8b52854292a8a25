/*
 * Builds the thumbnail track for VideoScrollView. refreshData fills a horizontal container with
 * one VideoThumItem per item width of timeline, each loading the frame for its own time, and sizes
 * the container to the width the scroll view uses for the whole video. It then reads a frame in
 * the background through MediaMetadataRetriever and passes it to every item as a placeholder,
 * which shows only until that item's own frame loads. Nothing appears until setData runs, because
 * setData is the only caller of refreshData.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.dormelia.salad.editor.R

import com.dormelia.salad.core.utils.DensityUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoThumView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var mItemSize = DensityUtils.dp(56)
    private val mClipW = DensityUtils.dp(265)
    private var mClipTime = 0f
    private var mTotalTime = 0f
    private var mFactor = 1f

    private var mUri = ""

    init {
        inflate(context, R.layout.thum_layout_clip, this)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        radius = DensityUtils.dp2px(16f)
    }

    private fun refreshData() {
        // Clearing the old items first means a repeated setData replaces the track instead of
        // appending to it.
        findViewById<LinearLayout>(R.id.thumContainer).removeAllViews()
        // This is the number of item widths across the timeline: 10 s total, a 2 s clip, mClipW
        // 265 and item size 56 give 2650 / 112 = 23.
        var thumCount = (mClipW * mTotalTime / (mClipTime * mItemSize)).toInt()
        // Frame times are in microseconds; the divisor is kept at one or more.
        val thumDuration: Long =
            (mTotalTime * 1000 * 1000).toLong() / thumCount.coerceAtLeast(1)
        // The range is inclusive, so a count of 23 creates 24 items, the first at time 0.
        for (i in 0..thumCount) {
            val thum = VideoThumItem(context, mItemSize, mItemSize)
            // mFactor scales each frame time; with factor 1 and 10 s over 23 items, the frames are
            // 434782 µs apart.
            thum.setData(mUri, (mFactor * i * thumDuration).toLong())
            findViewById<LinearLayout>(R.id.thumContainer).addView(thum)
        }

        findViewById<LinearLayout>(R.id.thumContainer).apply {
            val params = layoutParams
            params.height = mItemSize
            params.width = (mClipW * mTotalTime / mClipTime).toInt()
            layoutParams = params
        }
        // Runs only when a lifecycle owner is found for the view and is cancelled with that
        // owner's scope; the retriever work stays off the main thread.
        findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.IO) {
            try {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(context, Uri.parse(mUri))
                val bitmap = retriever.frameAtTime
                // Items are changed only on the main thread.
                withContext(Dispatchers.Main) {
                    findViewById<LinearLayout>(R.id.thumContainer).children.forEach {
                        if (it is VideoThumItem) {
                            it.setThumb(bitmap)
                        }
                    }
                }
            } catch (e: Throwable) {
                // A missing first frame only leaves the placeholder thumbnails empty
            }

        }
    }

    fun setData(
        uri: String,
        itemSize: Int,
        total: Float,
        clipTime: Float,
        factor: Float
    ) {
        mUri = uri
        mItemSize = itemSize
        mTotalTime = total
        mClipTime = clipTime
        mFactor = factor
        refreshData()
    }

}
