/*
 * Provides a compound widget built from an inflated layout that shows a selection count and a
 * template count. Clicks are debounced inside `onClick`, and `onTouchEvent` ignores touches near
 * the counter image's edges, so only the inner region can start a click.
 */
package com.dormelia.salad.editor.album.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dormelia.salad.editor.R
import com.dormelia.salad.core.utils.DensityUtils

class ResourceBoxCounter @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This inset is cut from every side of the counter image to form the area that accepts
     * touches.
     */
    private val FILTER_TOUCH = DensityUtils.dp(15)

    init {
        LayoutInflater.from(context).inflate(R.layout.editor_widget_resource_box_counter, this, true)
    }

    fun onClick(action: () -> Unit) {
        // Ignores clicks that come within 500 ms of the last handled one
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // The last handled click time is stored as a tag on the view itself, so it lives
                // as long as the view does.
                val lastClickTime = view.getTag(com.dormelia.salad.core.R.id.last_click_time)
                val time = lastClickTime as? Long
                val now = System.currentTimeMillis()
                // If no Long tag is present, the first click goes through. After a click at 1000,
                // a click at 1500 is ignored because the gap is not greater than 500, and a click
                // at 1501 runs.
                if (time == null || now - time > 500) {
                    view.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
                    action()
                }
            }
        }
        setOnClickListener(listener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x
        val touchY = event.y

        val counterView = findViewById<ImageView>(R.id.ivAlbumCounter)
        // The rectangle uses this view's coordinates, taking the counter's width and bottom edge.
        // For an inset of 30 and a width of 120, x must lie strictly between 30 and 90.
        val viewRect = Rect(
            FILTER_TOUCH,
            FILTER_TOUCH,
            (counterView.width - FILTER_TOUCH),
            (counterView.bottom - FILTER_TOUCH)
        )
        // Returning false leaves the touch unconsumed, so the click listener never sees touches
        // outside the rectangle.
        return if (touchX > viewRect.left && touchY > viewRect.top && touchX < viewRect.right && touchY < viewRect.bottom) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    /**
     * Shows `num` as plain decimal text. It is not checked or formatted.
     */
    fun updateSelect(num: Int) {
        findViewById<TextView>(R.id.tvAlbumCounter).text = num.toString()
    }

    fun updateTemplateSize(num: Int){
        findViewById<TextView>(R.id.tvAlbumTemplateSize).text = num.toString()
    }
}
