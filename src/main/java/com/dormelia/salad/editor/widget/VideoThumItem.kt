/*
 * Shows one fixed-size video frame thumbnail. setData asks Glide for the frame at a given time,
 * and setThumb fills in a placeholder bitmap only until that frame arrives.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import e.a.a.a.glide.glide

import com.dormelia.salad.core.utils.DensityUtils

class VideoThumItem @JvmOverloads constructor(
    context: Context,
    private val itemWidth: Int = DensityUtils.dp(56),
    private val itemHeight: Int = DensityUtils.dp(56),
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        // CENTER draws the bitmap unscaled and centred, at whatever size Glide delivers.
        scaleType = ImageView.ScaleType.CENTER
    }

    /**
     * Set once Glide delivers a frame; from then on setThumb leaves the image alone, whichever of
     * the two arrives first.
     */
    var loadImage = false
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent's measure specs are overridden, so the item is always itemWidth by
        // itemHeight.
        setMeasuredDimension(itemWidth, itemHeight)
    }

    fun setData(
        path: String,
        thumTime: Long
    ) {
        this@VideoThumItem.glide().asBitmap().load(path).frame(thumTime)
            .into(object : CustomTarget<Bitmap>(itemHeight, itemHeight) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    loadImage = true
                    setImageBitmap(resource)
                }


                override fun onLoadCleared(placeholder: Drawable?) {
                    // Drops the bitmap when Glide clears the request, because Glide may reuse that
                    // resource afterwards.
                    setImageBitmap(null)
                }

            })

    }

    fun setThumb(thumbBitmap: Bitmap?) {
        if (!loadImage) {
            setImageBitmap(thumbBitmap)
        }
    }

}
