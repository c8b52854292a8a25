/*
 * A pull-down refresh header for SmartRefreshLayout that shows a 24dp Lottie loading animation in
 * an 80dp bar. The layout drives it through state changes. Entering PullDownToRefresh resets the
 * animation, and onMoving then scrubs its progress and slides it down with the drag. Crossing into
 * ReleaseToRefresh pins it at its last frame and full offset. onStartAnimator marks the header as
 * refreshing and resumes looping playback. Going from RefreshFinish back to None pauses it, clears
 * the flag and fires the completion callback. currentRefreshState is written in onStateChanged and
 * gates onMoving.
 */
package com.dormelia.salad.sceneryShot.view

import android.content.Context
import android.util.Size
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dormelia.salad.core.utils.DensityUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dormelia.salad.sceneryShot.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.constant.RefreshState

class ShotRefreshHeader(
    context: Context
) : RelativeLayout(context), RefreshHeader {

    /**
     * True from onStartAnimator until the header goes from RefreshFinish to None; only this class
     * can change it.
     */
    var isRefreshing = false
        private set

    private val loadingView = LottieAnimationView(context)

    private val headerHeight = DensityUtils.dp(80)

    private val loadingViewSize = Size(
        DensityUtils.dp(24),
        DensityUtils.dp(24)
    )

    /**
     * Called once per finished refresh, after isRefreshing is cleared and before the animation is
     * paused.
     */
    var onRefreshCompleted: (() -> Unit)? = null

    private var currentRefreshState: RefreshState = RefreshState.None

    /**
     * Returned from onFinish as the time in milliseconds the layout holds the finished state
     * before closing the header.
     */
    val finishDuration = 500

    /**
     * The icon is only centred horizontally, so it starts at the top. With an 80dp header and a
     * 24dp icon this is (80 - 24) / 2 = 28dp, which centres the icon vertically at full pull.
     */
    private val maxTranslationY = (headerHeight - loadingViewSize.height).toFloat() / 2

    init {
        loadingView.apply {
            // Loops only while refreshing; during a drag the frame is set by hand through
            // progress.
            repeatCount = LottieDrawable.INFINITE
            setAnimation(R.raw.lottie_shot_loading)
        }

        // The header height stays fixed at 80dp and does not follow maxDragHeight.
        layoutParams = SmartRefreshLayout.LayoutParams(MATCH_PARENT, headerHeight)

        val loadingViewParams =
            RelativeLayout.LayoutParams(loadingViewSize.width, loadingViewSize.height)
                .apply { addRule(RelativeLayout.CENTER_HORIZONTAL) }

        loadingView.layoutParams = loadingViewParams
        loadingView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        addView(loadingView)
    }

    private fun onRefreshCompleted() {
        isRefreshing = false
        onRefreshCompleted?.invoke()
        loadingView.pauseAnimation()
    }

    private fun onStartRefresh() {
        // Restarts each new pull from the first frame at the top of the header.
        loadingView.progress = 0f
        loadingView.translationY = 0f
    }

    override fun getView() = this

    override fun getSpinnerStyle() = SpinnerStyle.Translate

    override fun setPrimaryColors(vararg colors: Int) = Unit

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) =
        Unit

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // Updates only before the release threshold. For example, percent 0.5 gives progress 0.5
        // and an offset of 14dp.
        if (currentRefreshState == RefreshState.PullDownToRefresh) {
            loadingView.progress = percent
            loadingView.translationY = percent * maxTranslationY
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) =
        Unit

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // resumeAnimation continues from the frame the drag reached instead of jumping back to the
        // start.
        isRefreshing = true
        loadingView.resumeAnimation()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = finishDuration

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) = Unit

    override fun isSupportHorizontalDrag() = false

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Stored first, so later onMoving calls see the new state.
        currentRefreshState = newState

        if (oldState == RefreshState.None && newState == RefreshState.PullDownToRefresh) {
            onStartRefresh()
        }

        // Completion fires only once the header is fully back to None after a finish, not when the
        // finish starts.
        if (oldState == RefreshState.RefreshFinish && newState == RefreshState.None) {
            onRefreshCompleted()
        }

        // Snaps to the end frame and full offset, because onMoving stops updating once the state
        // leaves PullDownToRefresh.
        if (oldState == RefreshState.PullDownToRefresh && newState == RefreshState.ReleaseToRefresh) {
            loadingView.progress = 1f
            loadingView.translationY = maxTranslationY
        }
    }
}
