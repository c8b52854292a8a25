/*
 * A dialog fragment for redeeming a coupon code. It inflates coupon_dialog and uses the
 * cardContainer card as its content view. Once the view is ready, it attaches a touch listener to
 * the root view that dismisses the dialog. It also wires the code layout, close button, input
 * field and redeem button to listener classes, most of which receive this dialog as a reference.
 * The view model and a non-cancelable loading dialog are exposed as lazy public properties and are
 * not read in this class.
 */
package com.dormelia.salad.setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import app.setting.coupon.CloseClickListener
import app.setting.coupon.CouponDialogTextWatcher
import app.setting.coupon.LayoutClickListener
import app.setting.coupon.RedeemClickListener
import com.dormelia.salad.core.arch.CoreMaterialDialogFragment
import com.dormelia.salad.setting.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText

class CouponDialog : CoreMaterialDialogFragment() {
    /**
     * viewModels returns a Lazy, so this property is the delegate itself; the fragment-scoped
     * model is created on the first read of its value.
     */
    val viewmodel = viewModels<SettingViewModel>()

    /**
     * 定义loading弹框
     */
    val loadingDialog = lazy {
        activity?.let {
            SaladLoadingDialog.open(it) { b ->
                b.cancelable = false
                b.canceledOnTouchOutside = false
            }
        }
    }

    override fun getLayoutId() = R.layout.coupon_dialog

    override fun createContentView(): View {
        // Uses requireView, so this is valid only after the fragment's view exists.
        return requireView().findViewById<MaterialCardView>(R.id.cardContainer)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Listeners are attached only while the fragment is attached to an activity.
        activity?.let {
            isCancelable = true
            // Every touch that reaches the root view is consumed and closes the dialog. Clickable
            // children such as the buttons take their touches first.
            view.setOnTouchListener { _, _ ->
                dismiss()
                true
            }
            //兑换折扣码layout点击事件
            requireView().findViewById<ConstraintLayout>(R.id.settingCodeWrap).setOnClickListener(LayoutClickListener(500L))
            //关闭按钮点击事件
            requireView().findViewById<ImageView>(R.id.settingCodeClose).setOnClickListener(CloseClickListener(500L, dialog = this))

            //监听输入事件
            requireView().findViewById<TextInputEditText>(R.id.settingCodeInput).addTextChangedListener(CouponDialogTextWatcher(dialog = this))

            //监听兑换点击事件
            requireView().findViewById<MaterialButton>(R.id.detailMake).setOnClickListener(RedeemClickListener(500L, dialog = this) )
        }
    }
}
