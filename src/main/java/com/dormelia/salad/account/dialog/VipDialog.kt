/*
 * Shows a full-screen membership panel with a looping background video, the membership expiry
 * date, links to the privacy and agreement pages, and a close button. setupContent starts the
 * slide-in and the video and wires each view to a debounced listener from this package. dismiss
 * plays the slide-out before really closing. onPause and onResume pause and resume the video and
 * each report a view-show event, and onDestroyView stops playback. vipInfo is read only in
 * setupContent, so it must be set before the view is set up.
 */
package com.dormelia.salad.account.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.dormelia.salad.account.R
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.modle.VipInfo
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView

import app.account.login.VipPlayerListener
import advance.statistic.AdvanceStatistic
import com.common.util.ext.toDate
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio

import java.text.DateFormat
import java.util.Locale

class VipDialog : CoreDialogFragment() {
    override fun getLayoutResId() = R.layout.sub_dialog_vip
    var vipInfo: VipInfo? = null

    override fun getTheme() = R.style.Dialog_FullScreen

    override fun dismiss() {
        val clVipInfo = requireView().findViewById<ConstraintLayout>(R.id.clVipInfo)
        slideOutTop(clVipInfo, null)
        // super.dismiss runs only after animDuration ms, posted on the panel, so the slide-out can
        // play first.
        clVipInfo.postDelayed({super.dismiss()}, animDuration)
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // Nothing is set up without an attached activity, since the web link listeners need one.
        val activity = activity ?: return
        val clVipInfo = requireView().findViewById<ConstraintLayout>(R.id.clVipInfo)
        slideInTop(clVipInfo)
        requireView().findViewById<SaladBaseVideoView>(R.id.playerMember).apply {
            setVideoOnlyMode(true)
            switchDecoder(0)
            setRenderType(0)
            setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT)
            setDataSource(DataSource().apply { setRawId(R.raw.member) })
            // The bundled raw video restarts when it ends, for as long as the dialog shows.
            setLooping(true)
            start()
            setOnPlayerEventListener(VipPlayerListener(this@VipDialog))
        }
        val expiredDateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        // A missing vipInfo or expiry, or one that toDate turns into null, leaves the date part of
        // the text empty.
        val expiredDate = vipInfo?.expires?.toDate()
        val expiredString = if (expiredDate == null) "" else expiredDateFormat.format(expiredDate)
        requireView().findViewById<AppCompatTextView>(R.id.tvSubVipTime).run {
            // The formatted date fills the sub_vip_time string; with no context the whole text is
            // empty.
            text = this@VipDialog.context?.getString(R.string.sub_vip_time)?.format(expiredString) ?: ""
        }
        // Every listener uses a 500 ms debounce interval.
        requireView().findViewById<AppCompatImageButton>(R.id.ivVipClose).setOnClickListener(CloseClickListener(500, this))
        requireView().findViewById<AppCompatTextView>(R.id.tvSubPolicy).setOnClickListener(PrivacyClickListener(500, this, activity))
        requireView().findViewById<AppCompatTextView>(R.id.tvSubAgreement).setOnClickListener(AgreementClickListener(500, this, activity))
        // A tap on the root that no child view handles dismisses the dialog.
        requireView().findViewById<FrameLayout>(R.id.flVipRoot).setOnClickListener(RootClickListener(500, this))
        requireView().findViewById<ConstraintLayout>(R.id.clVipInfo).setOnClickListener(EmptyClickListener(500))
    }

    override fun onDestroyView() {
        // Playback stops before super.onDestroyView, while the player can still be looked up in
        // the view.
        view?.findViewById<SaladBaseVideoView>(R.id.playerMember)?.stopPlayback()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<SaladBaseVideoView>(R.id.playerMember).pause()
        // onPause reports the same VipView show event that onResume does.
        AdvanceStatistic.instance.reportViewShowMap(
            mapOf("element_id" to "VipView")
        )
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SaladBaseVideoView>(R.id.playerMember).resume()
        AdvanceStatistic.instance.reportViewShowMap(
            mapOf("element_id" to "VipView")
        )
    }
}
