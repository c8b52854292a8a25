/*
 * A loading dialog that open builds, shows and returns in one call, with cancel behaviour set
 * through a Builder whose two flags both default to false. The window is put in immersive
 * fullscreen and the flags are applied again on each focus change. Exceptions thrown while
 * dismissing are logged and reported instead of propagating.
 */
package com.dormelia.salad.core.dialog

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.R

class SaladLoadingDialog(context: Context, val builder: Builder) : AlertDialog(context, R.style.SaladLoading) {

    companion object {
        @JvmStatic
        fun open(context: Context, block: ((Builder) -> Unit)?): SaladLoadingDialog {
            val builder = Builder()
            // A null block leaves both flags false, so the dialog can be neither cancelled nor
            // dismissed by an outside touch.
            block?.invoke(builder)

            val dialog = SaladLoadingDialog(context, builder)
            dialog.show()
            return dialog
        }
    }

    class Builder {
        var cancelable: Boolean = false
        var canceledOnTouchOutside: Boolean = false
    }

    /**
     * A failure inside super.dismiss is logged and sent to CrashReporter, not rethrown.
     */
    override fun dismiss() = try {
        super.dismiss()
    } catch (ex: Exception) {
        AppLog.error("SaladLoadingDialog", "dismiss exception", ex)
        CrashReporter.reportException(ex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }

        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.core_loading_dialog, null, false)
        // Any failure while setting a TransitionManager or content view on the window is swallowed
        // here.
        runCatching {
            if (window?.transitionManager == null) {
                window?.transitionManager = TransitionManager()
            }
            window?.setContentView(itemLayoutView)
        }
        // The layout is then set again through the dialog itself, before the builder's cancel
        // flags are applied.
        setContentView(R.layout.core_loading_dialog)
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        window?.decorView?.apply {
            // Bits already set are kept, and the same fullscreen flags are ORed in on every focus
            // change.
            systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }
}
