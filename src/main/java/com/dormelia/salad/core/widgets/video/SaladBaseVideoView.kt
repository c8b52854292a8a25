/*
 * Extends the player library's BaseVideoView with a single switch that mutes both channels or sets
 * them to full volume.
 */
package com.dormelia.salad.core.widgets.video

import android.content.Context
import android.util.AttributeSet
import com.kk.taurus.playerbase.widget.BaseVideoView

/**
 * The app's video view for background videos (guide, paywall, VIP, previews). Video-only mode
 * plays the picture without sound.
 */
open class SaladBaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseVideoView(context, attrs, defStyleAttr) {

    fun setVideoOnlyMode(videoOnly: Boolean) {
        // Turning video-only off always sets volume to 1, not to any level used before.
        if (videoOnly) setVolume(0f, 0f) else setVolume(1f, 1f)
    }
}
