/*
 * Shows a non-cancelable agreement dialog whose message is assembled from string resources into a
 * styled text with two clickable links that open the protocol and privacy URLs in WebViewActivity.
 * Agreeing stores the consent in HomeSpCache, reports the grant to MobSDK, waits 500 ms, dismisses
 * the dialog and then runs dismissCallback. Refusing dismisses the dialog and kills the app
 * process. All dialog properties and buttons are assigned in onViewReady before super.onViewReady
 * is called.
 */
package com.dormelia.salad.home.dialog

import android.os.Bundle
import android.os.Process
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.common.AppContextHolder
import app.share.PolicyGrantCallback
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.span.Span
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.home.R
import com.dormelia.salad.home.cache.HomeSpCache
import com.mob.MobSDK
import salad.base.core.common.channel.ContractLinks
import com.dormelia.salad.core.utils.DensityUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class ContractDialog : MaterialAlertDialog() {

    /**
     * Runs only on the agree path, after the dialog is dismissed; it is cleared in onDestroyView
     * so the dialog keeps no reference to the caller once its view is gone.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // The captured activity is used later by the link click handlers; without one, the dialog
        // is left unconfigured.
        val activity = activity ?: return
        // Run by DensityUtils.buildMessage: each piece is appended and then colored, with
        // applySpan(this, 6) between pieces, and a missing context falls back to empty text and
        // color 0.
        val builder: Span.() -> Unit = {
            append(getString(R.string.home_contract_content1, AppContextHolder.appName))
            color = context?.let { ContextCompat.getColor(it, R.color.home_contract_content1) } ?: 0
            applySpan(this, 6)
            append(context?.getString(R.string.home_contract_content2) ?: "")
            appendClickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        activity,
                        ContractLinks.protocolUrl(),
                        context?.getString(R.string.core_contract_protocol) ?: ""
                    )
                }

                // Gives the link its own color and removes the default underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = context?.let { ContextCompat.getColor(it, R.color.home_contract_content2) } ?: 0
                    ds.isUnderlineText = false
                }
            })
            applySpan(this, 6)
            append(context?.getString(R.string.home_contract_content3) ?: "")
            color = context?.let { ContextCompat.getColor(it, R.color.home_contract_content1) } ?: 0
            applySpan(this, 6)
            append(context?.getString(R.string.home_contract_content4) ?: "")
            appendClickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        activity,
                        ContractLinks.privacyUrl(),
                        context?.getString(R.string.core_contract_privacy) ?: ""
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = context?.let { ContextCompat.getColor(it, R.color.home_contract_content2) } ?: 0
                    ds.isUnderlineText = false
                }
            })
            applySpan(this, 6)
            append(getString(R.string.home_contract_content5, AppContextHolder.appName))
            color = context?.let { ContextCompat.getColor(it, R.color.home_contract_content1) } ?: 0
            newLine()
            newLine()
            append(context?.getString(R.string.home_contract_hint) ?: "")
            color = context?.let { ContextCompat.getColor(it, R.color.home_contract_hint) } ?: 0
        }
        // Back presses and outside taps cannot close the dialog, so the only ways out are the two
        // buttons.
        this.isCancelable = false
        this.cancelOnTouchOutside = false

        this.titleText = getString(R.string.home_contract_title, AppContextHolder.appName)
        this.messageText = DensityUtils.buildMessage(context, builder)
        this.gravity = Gravity.START
        // The message view is handed to DensityUtils.makeLinksClickable after it is built, so the
        // ClickableSpans can receive taps.
        this.messageConfigurer = {
            DensityUtils.makeLinksClickable(it)
        }

        // Runs in the fragment's lifecycleScope, so if the dialog is destroyed during the 500 ms
        // delay, the coroutine is cancelled and dismissCallback is not invoked, although the flag
        // and the MobSDK grant are already recorded.
        setPositiveButton(R.string.home_contract_btn_agree) { _, dialog ->
            lifecycleScope.launch {
                HomeSpCache.contractAgreed = true
                MobSDK.submitPolicyGrantResult(true, PolicyGrantCallback())
                delay(500)
                dialog.dismiss()
                dismissCallback?.invoke()
            }
        }
        setNegativeButton(R.string.home_contract_btn_refuse) { _, dialog ->
            dialog.dismiss()
            // Refusing ends the whole process, not just this screen.
            Process.killProcess(Process.myPid())
        }
        super.onViewReady(view, savedInstanceState)
    }

    override fun onDestroyView() {
        dismissCallback = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Does something only when the default locale's language is not "zh". For "en",
         * applySpan(this, 6) saves builder.offset, calls reset, restores that offset into
         * lastOffset and sets startIndex to 6 and endIndex to the default 0. Under "zh" the
         * builder is left untouched.
         */
        private fun ContractDialog.applySpan(
            builder: Span,
            i: Int,
            value: Int = 0
        ) {
            val locale = Locale.getDefault()
            val language = locale.language
            val locale1 = Locale("zh")
            if (language != locale1.getLanguage()) {
                var offset = builder.offset
                builder.reset()
                builder.lastOffset = offset
                builder.startIndex = i
                builder.endIndex = value
            }
        }
    }
}
