/*
 * Shows one thumbnail frame of a video scene as a fixed-size image tile, loading the picture at a
 * given path through Glide.
 */
package com.dormelia.salad.editor.edit.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import e.a.a.a.glide.glide
import com.dormelia.salad.core.utils.DensityUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy

class VideoSceneItem @JvmOverloads constructor(
    context: Context,
    private val itemHeight: Int = DensityUtils.dpToPx(50),
    private val itemWidth: Int = DensityUtils.screenWidth() / 7,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The size computed by super is always replaced, so the tile is exactly itemWidth by
     * itemHeight whatever the parent allows.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(itemWidth, itemHeight)
    }

    fun setData(path: String) {
        // The bitmap is decoded at the tile's own size, center-cropped, and skips the disk cache,
        // so each call decodes the source again.
        glide().asBitmap().load(path)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(itemWidth, itemHeight)
            .into(this)
    }
}
