/*
 * Receives the crop frame every time the overlay's rect is set.
 */
package com.dormelia.salad.editor.clip.ucrop.callback

import android.graphics.RectF

interface OverlayViewChangeListener {
    fun onCropRectChanged(cropRect: RectF)
}
