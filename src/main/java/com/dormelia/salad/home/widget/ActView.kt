/*
 * Fills a vertical list for the three ad areas of an ActivityData: an area with no ads is skipped,
 * and each other area gets a title and a horizontally scrolling row of cards. Each card is
 * configured with its area and ad positions and observes the given lifecycle. A click routes the
 * ad's target through UriRouter.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.home.model.ActivityData
import com.dormelia.salad.home.R
import e.a.a.a.navigation.UriRouter

/**
 * Home "activity" rows: for each of the three ad areas that has ads, its title and a horizontal row
 * of [ActItemView] cards; a card click routes the ad's target.
 */
class ActView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun configData(data: ActivityData, lifecycle: Lifecycle) {
        // All earlier rows are removed first, so a new call replaces the content.
        removeAllViews()
        // actPos is the area's place, from 0 to 2, and is passed to each card with the ad's own
        // position adPos.
        listOf(data.data1, data.data2, data.data3).forEachIndexed { actPos, space ->
            if (space.data.isEmpty()) return@forEachIndexed
            addView(TextView(context).apply {
                text = space.title
                setTextColor(ContextCompat.getColor(context, R.color.white))
            })
            val row = LinearLayout(context).apply { orientation = HORIZONTAL }
            space.data.forEachIndexed { adPos, adv ->
                row.addView(ActItemView(context).apply {
                    configId(adv, actPos, adPos)
                    // Each card follows the given lifecycle as an observer.
                    lifecycle.addObserver(this)
                    setOnClickListener { UriRouter.route(adv.gotoUrl()) }
                })
            }
            // The row sits inside a HorizontalScrollView, so cards beyond the screen width scroll
            // sideways with the scroll bar hidden.
            addView(HorizontalScrollView(context).apply {
                isHorizontalScrollBarEnabled = false
                addView(row)
            })
        }
    }
}
