/*
 * Decides when to show the home operation popup: VIP users and those who already saw the paywall
 * go straight to showPopup, while others first get the paywall dialog after a one-second delay and
 * reach showPopup when it is dismissed. showPopup picks the first "normal" popup config not yet
 * shown and loads its image with Glide. PopupImageTarget then scales the image and opens the
 * operate dialog, reporting failure, success and show events.
 */
package app.home.banner

import advance.statistic.AdvanceStatistic
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.modle.OperationConfig
import com.dormelia.salad.home.R
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.home.dialog.OperateDialog
import com.dormelia.salad.home.dialog.PayWallDialog
import e.a.a.a.glide.glide
import e.a.a.a.glide.loadSign
import app.net.api.ConfigManager
import com.dormelia.salad.core.utils.DensityUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomePopupController(
    val context: FragmentActivity,
) {
    fun checkAndShowPopup() {
        if (ConfigManager.isVip() || HomeSpCache.payWallShown) {
            showPopup()
        } else {
            // The delay runs in the activity's lifecycleScope, so it is cancelled with the
            // activity and no paywall appears then.
            context.lifecycleScope.launch {
                delay(1000)
                PayWallDialog().apply {
                    dismissCallback = {
                        showPopup()
                    }
                }.show(context.supportFragmentManager, "javaClass")
            }
        }
    }

    fun showPopup() {
        val first = HomeSpCache.firstPopupShown
        // While the stored firstPopupShown flag is false, this call loads nothing and only sets
        // the flag, so a popup can appear only from the next call on.
        if (first) {
            //加载popup
            val value = OperationConfigModel.instance.configData.value
            val findLast = value?.popupConfig?.find { it.type == "normal" }
            // Configs whose id is already in shownPopupIds are skipped, and a missing config list
            // leads to no load.
            if (findLast != null && !HomeSpCache.shownPopupIds.contains(findLast.id)) {
                context.glide().loadSign(findLast.url)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.drawable.home_placeholder_icon)
                    .into(PopupImageTarget(findLast))
            }
        }
        if (!first) {
            HomeSpCache.firstPopupShown = true
        }
    }

    /**
     * Glide target that loads the image at its original size rather than a view's size.
     */
    inner class PopupImageTarget(private val config: OperationConfig.PopupConfig) :
        CustomTarget<Drawable>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
        override fun onLoadCleared(placeholder: Drawable?) {
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            AdvanceStatistic.instance.reportViewShowMap(
                mapOf(
                    "element_id" to "home_page_make",
                    "page" to "home_page",
                    "action" to "failed"
                )
            )
        }

        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            AdvanceStatistic.instance.reportViewShowMap(
                mapOf(
                    "element_id" to "home_page_make",
                    "page" to "home_page",
                    "action" to "success"
                )
            )

            // The id is recorded before the dialog opens, so later showPopup calls skip this
            // config.
            HomeSpCache.shownPopupIds.add(config.id)
            val intrinsicWidth = resource.intrinsicWidth
            val intrinsicHeight = resource.intrinsicHeight
            // Width is 75% of the screen and height keeps the image's aspect ratio: a 1080 screen
            // gives 810, and a 400x600 image then gives 810*600/400 = 1215.
            val expectWidth = 75 * DensityUtils.screenWidth() / 100
            val expectHeight = (expectWidth * 100f / intrinsicWidth * 1f / 100 * intrinsicHeight)
            val bitmap =
                resource.toBitmap(
                    expectWidth,
                    expectHeight.toInt()
                )

            OperateDialog().apply {
                popupConfig = config
                popupBitmap = bitmap
            }.show(context.supportFragmentManager, "javaClass")
            AdvanceStatistic.instance.reportViewShowMap(
                mapOf(
                    "element_id" to "home_page_make",
                    "page" to "home_page",
                    "action" to "Show"
                )
            )

        }

    }
}
