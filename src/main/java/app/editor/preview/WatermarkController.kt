/*
 * Drives the watermark toggle icon and its short-lived hint text on the template preview screen. A
 * click on the icon is debounced to one accepted click per 500 ms, logs an analytics event and
 * hides any current hint. Non-VIP users then see a three-second hint with an upgrade link that
 * opens the VIP purchase, while VIP users flip the stored addWatermark preference.
 * refreshWatermark pushes that preference to the Unity preview controller and updates the icon,
 * and when the watermark is enabled it also shows a three-second confirmation. Hint coroutines run
 * in the activity's lifecycleScope, and the latest one is kept in watermarkJob.
 */
package app.editor.preview

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.feature.FeatureRegistry
import e.a.a.k.engine.PlayerImpl
import app.common.AppContextHolder
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import com.renbenix.bestel.bridge.BestelUnityBridge
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Objects
import com.dormelia.salad.core.R as CoreR

/**
 * 水印控制器
 * Controller for watermark icon, text and its preference.
 */
class WatermarkController(
    private val activity: FragmentActivity,
    private val ivWatermarkControl: ImageView,
    private val tvWatermark: TextView,
    private val previewViewModel: PreviewViewModel,
    private val templateId: String,
) {

    /**
     * Holds the most recently launched hint coroutine. On the click path hideWatermarkText cancels
     * it first, so an older three-second timer cannot hide newer text.
     */
    private var watermarkJob: Job? = null

    /**
     * The constructor only attaches the listener; the icon image is set only when refreshWatermark
     * is called.
     */
    init {
        ivWatermarkControl
            .setOnClickListener(WatermarkClickListener(500L, this))
    }


    companion object {
        /**
         * Although it is nested in the companion object, this class can still reach the
         * controller's private members, because it sits inside the same class.
         */
        private class WatermarkClickListener(
            private val interval: Long,
            val controller: WatermarkController,
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                // The last accepted click time lives in a view tag, not in the listener; a missing
                // or non-Long tag reads as null, so the click is accepted.
                val lastClickTime = v.getTag(CoreR.id.last_click_time) as? Long
                val currTime = System.currentTimeMillis()
                // With a click accepted at 1,000 ms, a click at 1,400 ms is dropped because 400 is
                // at most 500, while one at 1,600 ms passes. A dropped click does not update the
                // stored time.
                if ((lastClickTime != null && ((currTime - lastClickTime) <= interval))) {
                    // fast click less than 500ms
                    return
                }
                v.setTag(CoreR.id.last_click_time, currTime)

                val iv = (v as ImageView)

                AdvanceStatistic
                    .reportElementAction(
                        "edit_watermark_click",
                        mapOf(
                            "page" to "template_edit_page",
                            "content_id" to controller.templateId,
                            "action" to "click"))

                // Clears any hint left by an earlier click before either branch shows text or
                // changes the preference.
                controller.hideWatermarkText()

                val featureRegistry = FeatureRegistry

                // Non-VIP users cannot change the preference; they only see the upgrade hint.
                if (!featureRegistry.getAccountFeature().isVip()) {
                    // 非 vip 提示水印
                    controller.watermarkJob = controller.activity
                        .lifecycleScope
                        .launch {
                            val builder = SpannableStringBuilder()
                            builder.append(
                                AppContextHolder.appContext.getString(R.string.watermark_vip_tip)
                            )
                            builder.append(" ")
                            builder.append(
                                AppContextHolder.appContext.getString(R.string.upgrade),
                                object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        AdvanceStatistic
                                            .reportElementAction(
                                                "edit_watermark_vip_up",
                                                mapOf(
                                                    "page" to "template_edit_page",
                                                    "content_id" to controller.templateId,
                                                    "action" to "click"))

                                        FeatureRegistry.getAccountFeature()
                                            .purchaseVip(controller.activity, null)

                                        controller.hideWatermarkText()
                                    }

                                    // ClickableSpan's base implementation paints text in linkColor
                                    // and underlines it. Setting linkColor before super makes it
                                    // apply the purple, and clearing the underline after super
                                    // removes the underline it just set.
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.linkColor = ContextCompat.getColor(
                                            controller.activity,
                                            R.color.medium_purple
                                        )
                                        super.updateDrawState(ds)
                                        ds.isUnderlineText = false
                                    }
                                }, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            // Without this movement method, taps on the TextView would not reach
                            // the ClickableSpan.
                            controller.tvWatermark.movementMethod = LinkMovementMethod.getInstance()

                            controller.tvWatermark.text = builder
                            if (controller.tvWatermark.visibility != View.VISIBLE) {
                                controller.tvWatermark.visibility = View.VISIBLE
                            }
                            // If the job is cancelled during this delay, the hide below never
                            // runs; hideWatermarkText hides the text itself instead.
                            delay(3000)
                            if (controller.tvWatermark.visibility != View.GONE) {
                                controller.tvWatermark.visibility = View.GONE
                            }
                        }
                } else {
                    // Toggle
                    val sharedPref = SaladSpCache

                    // The inverted value is written through the shared preference object, and
                    // refreshWatermark then reads it back.
                    sharedPref.addWatermark = !sharedPref.addWatermark

                    controller.refreshWatermark()
                }
            }
        }
    }

    private fun hideWatermarkText() {
        watermarkJob?.cancel()
        if (tvWatermark.visibility != View.GONE) {
            tvWatermark.visibility = View.GONE
        }
    }

    /**
     * Both PlayerImpl casts throw if the render flow is null or of another type, so call this only
     * once the preview player is set up.
     */
    fun refreshWatermark() {
        val sp = SaladSpCache

        // Both branches run the same check and differ only in the flag passed to
        // setWatermarkEnabled.
        if (sp.addWatermark) {
            Objects.requireNonNull(previewViewModel.renderFlow as PlayerImpl)
            BestelUnityBridge.mPreviewController
                .setWatermarkEnabled(true)
        } else {
            Objects.requireNonNull(previewViewModel.renderFlow as PlayerImpl)
            BestelUnityBridge.mPreviewController
                .setWatermarkEnabled(false)
        }

        // update watermark state
        if (sp.addWatermark) {
            // This replaces watermarkJob; on the click path the previous job was already cancelled
            // by hideWatermarkText.
            watermarkJob = activity.lifecycleScope.launch {
                tvWatermark.setText(R.string.watermark_enable)
                if (tvWatermark.visibility != View.VISIBLE) {
                    tvWatermark.visibility = View.VISIBLE
                }
                delay(3000)
                if (tvWatermark.visibility != View.GONE) {
                    tvWatermark.visibility = View.GONE
                }
            }
            // The icon shows the new preference at once, apart from the three-second text.
            ivWatermarkControl.setImageResource(R.drawable.ic_watermark_enable)
        } else {
            ivWatermarkControl.setImageResource(R.drawable.ic_watermark_disable)
        }

    }

}
