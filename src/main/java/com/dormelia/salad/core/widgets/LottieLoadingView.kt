/*
 * A Lottie loading indicator that waits minDelay milliseconds (500 by default) before appearing,
 * so short loads show nothing. Once shown, it can be held visible for at least minShowTime. show()
 * posts mDelayedShow. hide() cancels a pending show and then either hides at once or posts
 * mDelayedHide for the remaining time. The mPosted flags stop the same runnable from being posted
 * twice.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.IntRange
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dormelia.salad.core.R
import kotlin.jvm.JvmOverloads

class LottieLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
):LottieAnimationView(context,attrs) {

    companion object {
        // 默认显示dialog最小时间
        private const val DEFAULT_MIN_SHOW_TIME: Int = 0

        // 默认推迟显示时间,过短时间内无需展示loading
        private const val DEFAULT_MIN_DELAY: Int = 500
    }


    /**
     * Set by hide() and cleared by show(). mDelayedShow checks it, so a show that runs after
     * hide() does nothing.
     */
    private var mDismissed = false

    private var mPostedHide = false

    private var mPostedShow = false

    private var minShowTime = 0

    private var minDelay = 0

    /**
     * Holds -1 while the animation has not been made visible. hide() treats -1 as a reason to hide
     * at once.
     */
    private var mStartTime: Long = 0
    init {
        visibility = GONE
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        repeatCount = LottieDrawable.INFINITE
        setAnimation(R.raw.lottie_shot_loading)
        minDelay = DEFAULT_MIN_DELAY
        mStartTime = -1
    }

    /**
     * 推迟显示
     */
    private val mDelayedShow = {
        mPostedShow = false
        if (!mDismissed) {
            mStartTime = System.currentTimeMillis()
            visibility = VISIBLE
            playAnimation()
        }
    }

    /**
     * 推迟隐藏
     */
    private val mDelayedHide = Runnable {
        mPostedHide = false
        mStartTime = -1
        visibility = GONE
        pauseAnimation()
    }

    /**
     * 显示 loading
     */
    fun show() {
        // Cancels any pending delayed hide, so the indicator is not hidden after a new request.
        mStartTime = -1
        mDismissed = false
        removeCallbacks(mDelayedHide)
        mPostedHide = false
        if (!mPostedShow) {
            // Example: with minDelay 500, calling hide() 300 ms after show() removes this
            // callback, so the animation never appears.
            postDelayed(mDelayedShow, minDelay.toLong())
            mPostedShow = true
        }
    }

    /**
     * 隐藏 loading
     */
    fun hide() {
        mDismissed = true
        removeCallbacks(mDelayedShow)
        val diff = System.currentTimeMillis() - mStartTime
        // Example: with minShowTime 1000, shown at t=0 and hidden at t=400, diff is 400, so the
        // hide is posted for 600 ms later. With the default minShowTime of 0, it hides at once.
        if (diff >= minShowTime || mStartTime == -1L || minShowTime <= 0) {
            visibility = GONE
            pauseAnimation()
        } else {
            if (!mPostedHide) {
                postDelayed(mDelayedHide, minShowTime - diff)
                mPostedHide = true
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops both pending runnables so neither runs after detach.
        removeCallbacks()
    }

    /**
     * 移除runnable回调
     */
    private fun removeCallbacks() {
        removeCallbacks(mDelayedShow)
        removeCallbacks(mDelayedHide)
    }

    /**
     * 最少需要展示多长时间
     */
    fun setMinShowTime(@IntRange(from = 0) minShowTime: Int) {
        this.minShowTime = minShowTime
    }

    /**
     * 最少需要推迟多长时间展示
     */
    fun setMinDelay(@IntRange(from = 0) minDelay: Int) {
        this.minDelay = minDelay
    }
}
