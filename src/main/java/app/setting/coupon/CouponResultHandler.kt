/*
 * Callback for the coupon redemption result: it starts a ConfigManager login, then on the main
 * thread after 300 ms dismisses the loading dialog and shows a toast chosen from the result code.
 */
package app.setting.coupon

import app.net.api.ConfigManager
import com.dormelia.salad.setting.CouponDialog
import com.dormelia.salad.setting.R
import kotlinx.coroutines.delay
import com.common.util.ext.launchMain
import com.hjq.toast.ToastUtils

class CouponResultHandler(private val dialog: CouponDialog) : (Int) -> Unit{
    override fun invoke(p1: Int) {
        ConfigManager.instance.login(null, null)
        launchMain {
            delay(300)
            dialog.loadingDialog.value?.dismiss()
            ToastUtils.show(dialog.context?.getString(when(p1){
                // Only code 200 closes the coupon dialog. For example, 409 keeps it open and shows
                // the used-code text, and any unlisted code, including the -1 sent on failure,
                // shows the network error.
                200 -> {
                    dialog.dismiss()
                    dialog.run{R.string.coupon_code_deal}
                }
                404 -> {
                    dialog.run{R.string.coupon_code_not_exit}
                }
                501 -> {
                    dialog.run{R.string.coupon_code_invalid}
                }
                409 -> {
                    dialog.run{R.string.coupon_code_used}
                }
                410 -> {
                    dialog.run{R.string.coupon_code_expire}
                }
                411 -> {
                    dialog.run {
                        R.string.coupon_code_twice
                    }
                }
                else -> dialog.run{R.string.error_network}
            }) ?: "")
        }
    }
}
