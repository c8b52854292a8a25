/*
 * A full-screen activity that shows an update image loaded from the "url" extra, with taps handled
 * by DebouncedClickListener. Opening and finishing use zero-length transitions and back presses
 * are ignored. The activity finishes at once when the URL is missing or empty.
 */
package com.dormelia.salad.core.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import e.a.a.a.glide.glide
import e.a.a.a.glide.loadSign
import com.dormelia.salad.core.utils.DensityUtils
import com.bumptech.glide.Priority
import com.dormelia.salad.core.R
import com.dormelia.salad.core.arch.CoreActivity
import kotlinx.android.synthetic.main.home_update_dialog.*

class UpdateDialog : CoreActivity(R.layout.home_update_dialog) {

    override fun isUpdateCheckSkipped() = true

    companion object {
        @JvmStatic
        fun start(context: Activity, url: String) {
            val bundle = Bundle()
            bundle.putString("url", url)

            val intent = Intent(context, UpdateDialog::class.java)
            intent.putExtras(bundle)

            context.startActivity(intent)
            context.overridePendingTransition(0, 0)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        //forbidden
    }

    override fun initData() {
        ivUpdate.setOnClickListener(DebouncedClickListener(500L, this))
        ivUpdate.layoutParams.apply {
            // The width is 72% of the screen width using integer division, so a 1080 px screen
            // gives 777 px.
            width = DensityUtils.screenWidth() * 72 / 100
            ivUpdate.layoutParams = this
        }

        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        // Loading is posted to the view's queue, and the view is checked again before Glide loads
        // into it.
        ivUpdate.post {
            if (ivUpdate != null) {
                this@UpdateDialog.glide().loadSign(url)
                    .priority(Priority.IMMEDIATE)
                    .placeholder(R.drawable.user_comm_placeholder)
                    .into(ivUpdate)
            }
        }
    }
}
