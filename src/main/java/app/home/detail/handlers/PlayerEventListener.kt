/*
 * Reacts to player events for the detail screen. For the size event it sizes the video view to the
 * full screen width, scales the height by int_arg2 over int_arg1, and sets a top margin chosen by
 * the shape of the result. For the completion event it reports a fullyplay analytics event and
 * refreshes progress from the view model. All other event types are ignored.
 */
package app.home.detail.handlers

import android.os.Bundle
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.home.R
import com.dormelia.salad.home.detail.HomeDetailActivity
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.widget.BaseVideoView
import common.util.DeviceUtil

class PlayerEventListener(
    private val activity: HomeDetailActivity
) : OnPlayerEventListener {

    override fun onPlayerEvent(type: Int, bundle: Bundle?) {
        when (type) {
            // 视频尺寸变化
            -99017 -> {
                val arg1 = bundle!!.getInt("int_arg1")
                val arg2 = bundle.getInt("int_arg2")
                // The pair is cached in the activity as seekPosition (int_arg1) and
                // pendingPosition (int_arg2), so a repeated event with the same values skips
                // relayout. The bundle must be non-null here, or the !! throws.
                if (arg1 != activity.seekPosition || arg2 != activity.pendingPosition) {
                    activity.seekPosition = arg1
                    activity.pendingPosition = arg2
                    val playerDetailFrameLayout = activity.findViewById<BaseVideoView>(R.id.playerDetail)
                    val lp = playerDetailFrameLayout.layoutParams as ConstraintLayout.LayoutParams
                    val layoutWidth = DeviceUtil.getScreenWidth()
                    // This uses integer arithmetic: a screen width of 1080 with arg1 1920 and arg2
                    // 1080 gives 1080 * 1080 / 1920 = 607.
                    val layoutHeight =
                        DeviceUtil.getScreenWidth() * activity.pendingPosition / activity.seekPosition
                    lp.width = layoutWidth
                    lp.height = layoutHeight
                    val progressY = activity.findViewById<SeekBar>(R.id.videoProgress).y.toInt()
                    // The margin is measured against the seek bar's current y. Landscape and
                    // square videos aim at 45.3% and 46.7% of screen height; for example, with
                    // height 2400 and a landscape video the margin is 1087 - 303 - progressY.
                    val margin = if (layoutWidth > layoutHeight) {
                        // 横向视频
                        DeviceUtil.getScreenHeight() * 453 / 1000 - layoutHeight / 2 - progressY
                    } else if (layoutWidth == layoutHeight) {
                        // 方视频
                        DeviceUtil.getScreenHeight() * 467 / 1000 - layoutHeight / 2 - progressY
                    } else {
                        // 其他
                        if (progressY > (DeviceUtil.getScreenHeight() - layoutHeight) / 2)
                            // For a video taller than wide: if progressY is below half the
                            // leftover screen height, the margin is dp2pxI(0); otherwise it is
                            // half of the screen height minus progressY and the video height.
                            DeviceUtil.dp2pxI(0)
                        else (DeviceUtil.getScreenHeight() - progressY - layoutHeight) / 2
                    }
                    lp.setMargins(0, margin, 0, 0)
                    playerDetailFrameLayout.layoutParams = lp
                }
            }
            -99016 -> {
                // 播放完成
                AdvanceStatistic.reportElementMap(
                    hashMapOf(
                        "element_id" to "home_page_play",
                        "sub_element_id" to
                                (activity.homeViewModel.selectedTemplate?.id ?: ""),
                        "page" to "home_page",
                        "action" to "fullyplay"
                    )
                )
                // This passes the progress that SeekProgressHandler last stored in the view model.
                activity.updateProgress(activity.homeViewModel.progress)
            }
            else -> {}
        }
    }
}
