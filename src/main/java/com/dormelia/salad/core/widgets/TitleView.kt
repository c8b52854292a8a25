/*
 * A header whose title, title size, colours and icons come from TitleView XML attributes, with a
 * back button and an optional right button. The constructor reads each attribute, falls back to a
 * default when it is absent, and applies it through the same public setters that callers use
 * later. The back button starts out calling onBackPressed and can be rebound with
 * setOnBackIconClick. Both buttons use throttled listeners with a 500 ms window.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.R

class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.core_title_view, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView, 0, defStyleAttr)
        val titleShow = typedArray.getString(R.styleable.TitleView_pageTitle) ?: ""
        setTitle(titleShow)

        // The 14sp default is converted to pixels, and getDimension also returns pixels, so
        // setTitleSize applies the value as px and it is not scaled a second time.
        val titleSize =
            typedArray.getDimension(R.styleable.TitleView_pageTitleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics))
        setTitleSize(titleSize)

        val titleColor =
            typedArray.getColor(R.styleable.TitleView_pageTitleColor, ContextCompat.getColor(getContext(), R.color.comm_title))
        setTitleColor(titleColor)

        val titleBackground =
            typedArray.getColor(R.styleable.TitleView_pageTitleBackground, ContextCompat.getColor(getContext(), R.color.page_bg))
        setTitleBackground(titleBackground)

        val titleBackIcon =
            typedArray.getResourceId(R.styleable.TitleView_pageBackIcon, R.drawable.comm_ic_nav_back_dark)
        setBackIcon(titleBackIcon)

        val titleRightIcon =
            typedArray.getResourceId(R.styleable.TitleView_pageRightIcon, 0)
        // 0 is the unset default, so the right button is shown only when an icon is supplied;
        // otherwise its visibility stays as the layout declares it.
        if (titleRightIcon > 0) {
            setRightButtonIcon(titleRightIcon)
            showRightButton()
        }
        // 在构造方法中设置点击监听
        findViewById<AppCompatImageButton>(R.id.btnToolbarBack)
            .setOnClickListener(BackPressClickListener(500L, context))

        // Must come after every attribute read, because the TypedArray cannot be used once it is
        // recycled.
        typedArray.recycle()
    }

    fun hideRightButton() {
        findViewById<ImageButton>(R.id.btnToolbarRight).visibility = GONE
    }


    fun setBackIcon(resId: Int) {
        findViewById<AppCompatImageButton>(R.id.btnToolbarBack).setImageResource(resId)
    }

    /**
     * Replaces the default back-press behaviour. The new listener reads the same tag on the same
     * button, so the throttle window carries over, and a null callback leaves taps throttled but
     * doing nothing.
     */
    fun setOnBackIconClick(onItemClick: (() -> Unit)? = null) {
        findViewById<AppCompatImageButton>(R.id.btnToolbarBack).setOnClickListener(BackIconClickListener(500L, onItemClick))
    }

    fun setOnRightButtonClick(onItemClick: (() -> Unit)? = null) {
        findViewById<ImageButton>(R.id.btnToolbarRight).setOnClickListener(RightButtonClickListener(500L, onItemClick))
    }

    fun setRightButtonIcon(@DrawableRes resId: Int) {
        findViewById<ImageButton>(R.id.btnToolbarRight).setImageResource(resId)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvToolbarTitle).text = title
    }

    fun setTitleBackground(colorRes: Int) {
        // Expects a resolved colour value, as read with getColor in init, and applies it to this
        // whole view's background.
        setBackgroundColor(colorRes)
    }

    fun setTitleColor(colorRes: Int) {
        findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(colorRes)
    }

    fun setTitleSize(titleSize: Float) {
        findViewById<TextView>(R.id.tvToolbarTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
    }

    fun showRightButton() {
        findViewById<ImageButton>(R.id.btnToolbarRight).visibility = VISIBLE
    }
}
