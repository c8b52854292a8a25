/*
 * Handles the redeem button with the same 500 ms click throttle. It reads the trimmed code from
 * the dialog's input. If the code has 1 to 12 characters, it shows the loading dialog, marks the
 * view model as loading and launches redeemCoupon on IO with a CouponResultHandler; any other
 * length shows an error toast.
 */
package app.setting.coupon

import android.view.View
import androidx.lifecycle.viewModelScope
import com.dormelia.salad.core.R
import com.dormelia.salad.setting.CouponDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.hjq.toast.ToastUtils
import ui.common.ViewState

class RedeemClickListener(interval: Long, private val dialog: CouponDialog) : View.OnClickListener {
    override fun onClick(it: View) {
        //click of interval deny
        val lastClickTime = it.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == null || currentTime - lastClickTime > 500) {
            it.setTag(R.id.last_click_time, currentTime)
            (it as MaterialButton).run {
                // Null text ends the click quietly, after the throttle tag has already been set.
                val couponText = dialog.requireView().findViewById<TextInputEditText>(com.dormelia.salad.setting.R.id.settingCodeInput).text?.trim() ?: return
                // The input is trimmed first, so an entry of only spaces has length 0 and gets the
                // error toast.
                if (couponText.length in 1..12) {
                    couponText.toString().run couponCode@{
                        dialog.loadingDialog.value?.show()
                        val viewModel = dialog.viewmodel.value
                        viewModel.uiState.postValue(ViewState.ExtractStateLoading)
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            viewModel.redeemCoupon(this@couponCode, CouponResultHandler(dialog))
                        }
                    }
                }else{
                    ToastUtils.show(dialog.context?.getString(com.dormelia.salad.setting.R.string.coupon_code_error) ?: "")
                }
            }
        }
    }
}
