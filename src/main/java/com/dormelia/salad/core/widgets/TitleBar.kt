/*
 * Builds a vertical title bar from an inflated layout holding a left icon, a right icon, a title,
 * a spacer and a divider line. Construction pushes the content below the status bar with top
 * padding, then applies the light colour scheme with the spacer and line visible. Every
 * configuration method looks up its view by id on each call and returns this, so calls chain, and
 * a later call overrides an earlier one that touches the same view.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R
import com.dormelia.salad.core.utils.DensityUtils
import kotlin.math.max

class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // attachToRoot is true, so the layout's children become children of this bar, and
        // findViewById in the other methods finds them.
        LayoutInflater.from(context).inflate(R.layout.core_title_bar, this, true)
        orientation = VERTICAL

        val statusBarHeight =
            context.resources.getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"))
        // Top padding is the larger of the system status bar height and comm_top_space, so the bar
        // clears the status bar and is never padded by less than comm_top_space.
        val commTopSpace = max(statusBarHeight, context.resources.getDimensionPixelSize(R.dimen.comm_top_space))
        setPadding(paddingLeft, commTopSpace, paddingRight, paddingBottom)
        showSpaceLine()
        lightMode()
    }

    /**
     * space为0则表示使用系统状态栏高度
     */
    fun applyInset(space: Int) {
        // Unlike init, a space of 0 gives exactly the status bar height with no comm_top_space
        // floor. Any other value is raised to that floor: space 20 with comm_top_space 48 gives
        // 48.
        val padding = if (space == 0) {
            context.resources.getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            )
        } else {
            max(space, context.resources.getDimensionPixelSize(R.dimen.comm_top_space))
        }
        setPadding(paddingLeft, padding, paddingRight, paddingBottom)
    }

    /**
     * 在设置一些属性时，可以直接通过一些方法快速设置
     */
    fun configLeftIcon(config: (ImageView) -> Unit): TitleBar {
        config(findViewById(R.id.ivLeftIcon))
        return this
    }

    fun configRightIcon(config: (ImageView) -> Unit): TitleBar {
        config(findViewById(R.id.ivRightIcon))
        return this
    }

    fun configTitle(config: (TextView) -> Unit): TitleBar {
        config(findViewById(R.id.tvTitle))
        return this
    }

    /**
     * Uses the light back icon and a white title for a dark background. Only the left icon's image
     * is swapped; the right icon keeps its image.
     */
    fun darkMode(): TitleBar {
        findViewById<ImageView>(R.id.ivLeftIcon).setBackgroundResource(R.drawable.comm_ripple_borderless_for_dark)
        findViewById<ImageView>(R.id.ivRightIcon).setBackgroundResource(R.drawable.comm_ripple_borderless_for_dark)
        findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context, R.color.white))
        findViewById<ImageView>(R.id.ivLeftIcon).setImageResource(R.drawable.comm_ic_nav_back_light)
        return this
    }

    fun hideLine(): TitleBar {
        findViewById<View>(R.id.line).visibility = View.GONE
        return this
    }

    fun hideSpace(): TitleBar {
        findViewById<Space>(R.id.space).visibility = View.GONE
        return this
    }

    /**
     * Hides the spacer and the divider together, whereas hideSpace and hideLine each hide only one
     * of them.
     */
    fun hideSpaceLine(): TitleBar {
        DensityUtils.arrayOfViews(
            findViewById<Space>(R.id.space),
            findViewById<View>(R.id.line),
        )
            .forEach {
                it.visibility = View.GONE
            }
        return this
    }

    fun lightMode(): TitleBar {
        findViewById<ImageView>(R.id.ivLeftIcon).setBackgroundResource(R.drawable.comm_ripple_borderless_for_light)
        findViewById<ImageView>(R.id.ivRightIcon).setBackgroundResource(R.drawable.comm_ripple_borderless_for_light)
        findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context, R.color.comm_title))
        findViewById<ImageView>(R.id.ivLeftIcon).setImageResource(R.drawable.comm_ic_nav_back_dark)
        return this
    }

    fun showLine(): TitleBar {
        findViewById<View>(R.id.line).visibility = View.VISIBLE
        return this
    }

    fun showSpace(): TitleBar {
        findViewById<Space>(R.id.space).visibility = View.VISIBLE
        return this
    }

    fun showSpaceLine(): TitleBar {
        DensityUtils.arrayOfViews(
            findViewById<Space>(R.id.space),
            findViewById<View>(R.id.line),
        )
            .forEach {
                it.visibility = View.VISIBLE
            }
        return this
    }

}
