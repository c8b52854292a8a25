/*
 * Opens the protocol contract in WebViewActivity on click, titled with the core_contract_protocol
 * string, applying the same 500 ms per-view click throttle as the other paywall listeners.
 */
package app.home.paywall

import android.view.View
import androidx.fragment.app.FragmentActivity
import salad.base.core.common.channel.ContractLinks
import com.dormelia.salad.core.R
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.home.dialog.PayWallDialog

class ProtocolClickListener(
    interval: Long,
    private val dialog: PayWallDialog,
    private val activity: FragmentActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val lastClickTime = view.getTag(R.id.last_click_time) as? Long
        val currentTime = System.currentTimeMillis()
        if (lastClickTime == null || currentTime - lastClickTime > 500L) {
            view.setTag(R.id.last_click_time, currentTime)
            // The URL comes from ContractLinks.protocolUrl(), and the title is empty when the
            // dialog has no context.
            WebViewActivity.start(
                activity,
                ContractLinks.protocolUrl(),
                dialog.context?.getString(com.dormelia.salad.home.R.string.core_contract_protocol) ?: ""
            )
        }
    }
}
