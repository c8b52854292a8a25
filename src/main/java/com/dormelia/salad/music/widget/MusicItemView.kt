/*
 * Builds a fixed-height music row in code: a cover image, a name with the duration below it, a
 * looping "playing" animation just after the name, and a "use" button at the right edge. onMeasure
 * measures every child, then caps the name's width at whatever the row has left after the name's
 * start offset, the spacings, the play icon and the button, so those two keep their room and a
 * long name is cut or scrolled instead. onLayout centers the cover in the strip left of the name's
 * start and centers the name and duration block vertically. onlineCoverMode swaps the cover's size
 * and scale type, and the marquee methods switch how an overlong name is shown.
 */
package com.dormelia.salad.music.widget

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dormelia.salad.core.utils.DensityUtils.dp
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dormelia.salad.core.widgets.AViewGroup
import com.dormelia.salad.music.R

class MusicItemView(context: Context) : AViewGroup(context) {

    /**
     * Online covers are a 48x30 dp crop and offline covers a 20x20 dp icon; coverSize reports
     * whichever one is active.
     */
    private val onlineCoverSize = Size(dp(48), dp(30))
    private val offlineCoverSize = Size(dp(20), dp(20))

    /**
     * The cover gets no layout params here; they come from the onlineCoverMode setter called in
     * init.
     */
    val cover: AppCompatImageView = AppCompatImageView(context).apply {
        addView(this)
    }
    val name: AppCompatTextView = AppCompatTextView(context).apply {
        layoutParams = SpacedLayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            // This 80 dp start is both the name's left edge and the width of the strip the cover
            // is centered in.
            start = dp(80)
            spacing = dp(4)
        }
        setTextColor(ContextCompat.getColor(context, R.color.music_music_item_name))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setSingleLine()
        // A repeat limit of -1 lets the marquee scroll indefinitely once startNameMarquee selects
        // the view.
        marqueeRepeatLimit = -1
        addView(this)
    }

    private val playIconSize = Size(dp(14), dp(14))
    val playIcon: LottieAnimationView = LottieAnimationView(context).apply {
        layoutParams = SpacedLayoutParams(playIconSize.width, playIconSize.height).apply {
            // This spacing only shrinks the name's width budget in onMeasure; the gap before the
            // icon comes from the name's spacing.
            spacing = dp(16)
        }
        setAnimation(R.raw.lottie_music_playing)
        // The animation loops but is not started here.
        repeatCount = LottieDrawable.INFINITE
        addView(this)
    }

    val useButton: AppCompatTextView = AppCompatTextView(context).apply {
        layoutParams = SpacedLayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            spacing = dp(16)
        }
        setBackgroundResource(R.drawable.music_bg_btn_use)
        setPadding(dp(20), dp(7), dp(20), dp(7))
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.music_music_item_btn_use))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTypeface(null, Typeface.BOLD)
        setText(R.string.music_use)
        addView(this)
    }

    val duration: AppCompatTextView = AppCompatTextView(context).apply {
        layoutParams = SpacedLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(context, R.color.music_music_item_duration))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        addView(this)
    }

    /**
     * Each assignment replaces the cover's layout params with new ones, so any other params set on
     * the cover are lost.
     */
    var onlineCoverMode = true
        set(value) {
            val size = if (value) onlineCoverSize else offlineCoverSize
            val scaleType = if (value) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.CENTER_INSIDE
            cover.layoutParams = SpacedLayoutParams(size.width, size.height)
            cover.scaleType = scaleType
            field = value
        }

    val coverSize
        get() = if (onlineCoverMode) onlineCoverSize else offlineCoverSize

    init {
        clipToPadding = false
        // The property initializer sets the backing field without running the setter, so this
        // assignment is what first gives the cover its params and scale type.
        onlineCoverMode = true
        setBackgroundResource(R.drawable.comm_ripple_for_dark)
        // Starts with END ellipsizing, so a long name shows "…" until the marquee is turned on.
        stopNameMarquee()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cover.autoMeasure()
        playIcon.autoMeasure()
        duration.autoMeasure()
        useButton.autoMeasure()
        name.autoMeasure()
        //布局优先级 使用按钮>播放图标>歌名
        val remainsWidth = measuredWidth - ((name.layoutParams as? SpacedLayoutParams)?.start ?: 0) -
                ((name.layoutParams as? SpacedLayoutParams)?.spacing ?: 0) - playIcon.measuredWidth -
                ((playIcon.layoutParams as? SpacedLayoutParams)?.spacing ?: 0) - useButton.measuredWidth -
                ((useButton.layoutParams as? SpacedLayoutParams)?.spacing ?: 0)
        // Example at 3 px per dp with a 1080 px row and a 200 px button: 1080 - 240 - 12 - 42 - 48
        // - 200 - 48 leaves 490, so a name wanting 600 px gets 490 and a name wanting 300 keeps
        // 300.
        val finalNameWidth = if (name.measuredWidth <= remainsWidth) name.measuredWidth else remainsWidth
        // The name is measured again with exact specs so its ellipsis or marquee works within the
        // capped width.
        name.measure(finalNameWidth.toExactlyMeasureSpec(), name.measuredHeight.toExactlyMeasureSpec())
        // Width is kept from the super pass; height is always 72 dp, whatever heightMeasureSpec
        // asks for.
        setMeasuredDimension(measuredWidth, dp(72))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Centers the cover in the 80 dp strip: with start 240 px, a 144 px online cover starts at
        // 48 and a 60 px offline cover at 90.
        val l1 = (((name.layoutParams as? SpacedLayoutParams)?.start ?: 0) - cover.measuredWidth) / 2
        cover.layout(l1, cover.toVerticalCenter(this))
        val l2 = (name.layoutParams as? SpacedLayoutParams)?.start ?: 0
        // Half the height left over by name plus duration, so the two lines sit as one vertically
        // centered block.
        val t2 = (measuredHeight - name.measuredHeight - duration.measuredHeight) / 2
        name.layout(l2, t2)
        duration.layout(l2, name.bottom)
        // The icon follows the name's right edge, which moves with the name's capped width.
        val l3 = name.right + ((name.layoutParams as? SpacedLayoutParams)?.spacing ?: 0)
        playIcon.layout(l3, playIcon.toVerticalCenterBase(name))
        // l4 is the button's own 16 dp spacing, passed as its horizontal offset.
        val l4 = (useButton.layoutParams as? SpacedLayoutParams)?.spacing ?: 0
        // laid out from the right edge
        useButton.layout(l4, useButton.toVerticalCenter(this), true)
    }

    /**
     * A TextView's marquee only scrolls while the view is selected, so both lines are needed.
     */
    fun startNameMarquee() {
        name.ellipsize = TextUtils.TruncateAt.MARQUEE
        name.isSelected = true
    }

    fun stopNameMarquee() {
        name.ellipsize = TextUtils.TruncateAt.END
        name.isSelected = false
    }

}
