/*
 * Builds one settings row by inflating setting_item into this ConstraintLayout, then applies the
 * siv_ XML attributes through the same chainable setters that code calls later. Each setter
 * returns the view and shows a child only when it has something to display: empty text hides its
 * TextView, and a null icon hides both the icon and its spacer. End padding is 16dp, or 12dp while
 * the switch is shown, and a wrap_content height is measured as a fixed 54dp.
 */
package com.dormelia.salad.setting

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.switchmaterial.SwitchMaterial
import com.common.ui.ext.dp
import kotlin.jvm.JvmOverloads

class SettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val layoutInflater = LayoutInflater.from(context)
        // Passing this as root attaches the inflated children directly to the row.
        layoutInflater.inflate(R.layout.setting_item, this)
        isClickable = true
        // Start and end become 16dp, while top and bottom keep whatever padding the XML gave.
        setPaddingRelative(
            16.dp,
            paddingTop,
            16.dp,
            paddingBottom
        )
        setBackgroundResource(R.drawable.comm_ripple_for_light)
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        val leftIcon = attributes.getDrawable(R.styleable.SettingItemView_siv_leftIcon)
        // Missing strings become empty, so their views start hidden.
        val content = attributes.getString(R.styleable.SettingItemView_siv_content) ?: ""
        val rightText = attributes.getString(R.styleable.SettingItemView_siv_rightText) ?: ""
        val switcherVisible = attributes.getBoolean(
            R.styleable.SettingItemView_siv_switchVisible,
            false
        )
        setLeftIcon(leftIcon)
        setContent(content)
        setRightText(rightText)
        // Called last so its end padding (12dp when the switch is shown) overrides the 16dp that
        // setRightText just set.
        setSwitcherVisible(switcherVisible)
        // The TypedArray is recycled only after every value has been read.
        attributes.recycle()
    }

    fun setLeftIcon(@DrawableRes drawableRes: Int): SettingItemView {
        setLeftIcon(ContextCompat.getDrawable(context, drawableRes))
        return this
    }

    fun setContent(@StringRes stringRes: Int): SettingItemView {
        setContent(context.getString(stringRes))
        return this
    }

    fun setRightText(@StringRes stringRes: Int): SettingItemView {
        setRightText(context.getString(stringRes))
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Before the row is attached, layoutParams is null and the given specs are used as they
        // are; match_parent or a fixed height also pass through unchanged.
        if (layoutParams != null && layoutParams.height == LayoutParams.WRAP_CONTENT) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(54.dp, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setContent(content: String): SettingItemView {
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvContent).isVisible = content.isNotEmpty()
        return this
    }

    fun setLeftIcon(icon: Drawable?): SettingItemView {
        findViewById<ImageView>(R.id.ivLeftIcon).setImageDrawable(icon)
        // The spacer hides with the icon so no gap is left; the !! throws if the layout lacks
        // either view.
        listOf(findViewById<ImageView>(R.id.ivLeftIcon)!!, findViewById<Space>(R.id.space)!!).forEach {
            it.isVisible = icon != null
        }
        return this
    }

    fun setRightText(text: String): SettingItemView {
        findViewById<TextView>(R.id.tvRightText).text = text
        findViewById<TextView>(R.id.tvRightText).isVisible = text.isNotEmpty()
        setPaddingRelative(
            paddingStart,
            paddingTop,
            16.dp,
            paddingBottom
        )
        return this
    }

    fun setSwitcherVisible(visible: Boolean): SettingItemView {
        findViewById<SwitchMaterial>(R.id.smSwitcher).isVisible = visible
        setPaddingRelative(
            paddingStart,
            paddingTop,
            (if (visible) 12 else 16).dp,
            paddingBottom
        )
        return this
    }

    /**
     * Looked up on each access rather than cached.
     */
    val switcher: CompoundButton get() = findViewById(R.id.smSwitcher)

    /**
     * Runs the block with the switch as receiver, e.g. configSwitcher { isChecked = true }.
     */
    fun configSwitcher(config: CompoundButton.() -> Unit): SettingItemView {
        findViewById<SwitchMaterial>(R.id.smSwitcher).config()
        return this
    }
}
