/*
 * Shows a non-cancelable full-screen promotional popup from a caller-supplied bitmap and
 * OperationConfig.PopupConfig, both of which must be set before the view is created. Tapping the
 * image dismisses, reports a click_yes element event and, when the config has a page path, routes
 * to it and reports a window event with the config id. Tapping cancel reports click_no and
 * dismisses.
 */
package com.dormelia.salad.home.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import e.a.a.a.navigation.UriRouter
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.modle.OperationConfig
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.home.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * 运营弹窗
 *
 */
class OperateDialog : CoreDialogFragment() {

    var popupConfig: OperationConfig.PopupConfig? = null
    var popupBitmap: Bitmap? = null
    override fun getLayoutResId() = R.layout.home_operate_dialog
    override fun getDimAmount(): Float = 0.8f

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        if (activity == null) return
        // Back presses and outside taps do not close the dialog, so the image and the cancel text
        // are the only ways out.
        setCancelable(false)
        // Without a config nothing below runs, so neither the image nor the cancel text gets a
        // click handler.
        val pConfig = popupConfig ?: return
        //运营位图
        view.findViewById<ShapeableImageView>(R.id.ivOperate)
            .setImageBitmap(popupBitmap)
        view.findViewById<ShapeableImageView>(R.id.ivOperate)
            .safeClick {
                dismiss()
                //点击统计
                AdvanceStatistic.reportElementMap(
                    mapOf(
                        "element_id" to "home_page_make",
                        "page" to "home_page",
                        "action" to "click_yes"
                    )
                )
                // With an empty pagePath the click only closes the dialog and records click_yes;
                // the window report is sent only together with a route.
                if (pConfig.pagePath.isNotEmpty()) {
                    //跳转落地页
                    UriRouter.route(pConfig.pagePath)
                    AdvanceStatisticModel.get().report("window", pConfig.id)
                }
            }
        //取消按钮
        view.findViewById<TextView>(R.id.tvOperateCancel)
            .safeClick {
                AdvanceStatistic.reportElementMap(
                    mapOf(
                        "element_id" to "home_page_make",
                        "page" to "home_page",
                        "action" to "click_no"
                    )
                )
                dismiss()
            }
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }
}
