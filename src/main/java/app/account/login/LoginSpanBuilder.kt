/*
 * Builds the login notice for a LoginDialog by appending four hint strings in order to a Span. It
 * sets the span colour after the first and third hints and adds a clickable span after the second
 * and fourth. Tapping a link hides the dialog in its lifecycle scope and then opens a web page
 * through the weakly held activity.
 */
package app.account.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.account.R
import com.dormelia.salad.account.dialog.LoginDialog
import com.dormelia.salad.core.span.Span
import com.dormelia.salad.core.webview.WebViewActivity
import salad.base.core.common.channel.ContractLinks
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * Implements (Span) -> Unit, so an instance can be passed wherever a span-building lambda is
 * expected.
 */
class LoginSpanBuilder(private val dialog: LoginDialog,private val activityRef:WeakReference<FragmentActivity>): (Span) -> Unit {

    override fun invoke(span: Span) {
        // Without a context, each hint appends an empty string instead of failing, and each colour
        // falls back to 0.
        span.append(dialog.context?.getString(R.string.account_login_hint1)?:"")
        span.color = dialog.context?.let { ContextCompat.getColor(it, R.color.account_notice_normal) } ?: 0
        span.addSpacing(5)

        span.append(dialog.context?.getString(R.string.account_login_hint2)?:"")
        span.appendClickable(TermsSpan())
        span.addSpacing(5)

        span.append(dialog.context?.getString(R.string.account_login_hint3)?:"")
        span.color = dialog.context?.let { ContextCompat.getColor(it, R.color.account_notice_normal) } ?: 0
        span.addSpacing(5)

        span.append(dialog.context?.getString(R.string.account_login_hint4)?:"")
        span.appendClickable(PrivacySpan())
    }


    /**
     * Opens the terms page, titled with the second hint string, and draws its text in the stress
     * colour with no underline.
     */
    inner class TermsSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // The coroutine belongs to the dialog's lifecycle scope, so it is cancelled when that
            // lifecycle ends. hideWithDelay finishes before the activity is looked up.
            dialog.lifecycleScope.launch {
                dialog.hideWithDelay()
                // If the activity has already been collected, the tap only hides the dialog.
                val activity = activityRef.get()?:return@launch
                WebViewActivity.start(
                    activity,
                    ContractLinks.protocolUrl(),
                    dialog.context?.getString(R.string.account_login_hint2)?:""
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color =  dialog.context?.let { ContextCompat.getColor(it, R.color.account_notice_stress) } ?: 0
            ds.isUnderlineText = false
        }
    }

    /**
     * Follows the same flow as TermsSpan, but opens the privacy URL titled with the fourth hint.
     */
    inner class PrivacySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            dialog.lifecycleScope.launch {
                dialog.hideWithDelay()
                val activity = activityRef.get()?:return@launch
                WebViewActivity.start(
                    activity,
                    ContractLinks.privacyUrl(),
                    dialog.context?.getString(R.string.account_login_hint4)?:""
                )
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color =  dialog.context?.let { ContextCompat.getColor(it, R.color.account_notice_stress) } ?: 0
            ds.isUnderlineText = false
        }
    }
}
