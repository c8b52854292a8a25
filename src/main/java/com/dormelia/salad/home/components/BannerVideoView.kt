package com.dormelia.salad.home.components

import android.content.Context
import android.util.AttributeSet
import com.dormelia.salad.core.widgets.video.ListVideoView
import kotlin.jvm.JvmOverloads

/**
 * Banner subtype of the list video view, looked up by id in the banner item layout; it adds no
 * behaviour.
 */
internal class BannerVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ListVideoView(context, attrs, defStyleAttr)
