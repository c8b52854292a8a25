/*
 * Shows one advert as a fixed-size rounded card and reports how long it was on screen. configId
 * must run before the card is attached, and before any ON_RESUME if it is registered as a
 * lifecycle observer, because both paths call exposeUpdate, which reads the lateinit template.
 * Attach or resume sends an advertising report, starts any video and stamps exposeStart. Detach or
 * pause stops the video and may report a show event. ON_DESTROY stops video playback.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.modle.SaladAd
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.widgets.video.ListVideoView
import com.dormelia.salad.core.widgets.video.UriDataSource
import com.dormelia.salad.home.R
import com.google.android.material.card.MaterialCardView
import java.util.Date
import java.util.Locale

class ActItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr), LifecycleEventObserver {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_activity_view, this, true)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        radius = DensityUtils.dpToPx(8f).toFloat()
        cardElevation = 0f
    }

    private var actPos = 0
    private var adPos = 0
    private val exposeTime: Long = 1500L
    /**
     * Zero means no exposure is being timed; exposeEnd resets it so a second pause or detach
     * without a resume reports nothing.
     */
    private var exposeStart: Long = 0L

    private lateinit var template: SaladAd.Area.Adv


    // Reports a show event only when the item stayed exposed for at least exposeTime.
    private fun exposeEnd() {
        stopVideo()
        val exposeEnd = System.currentTimeMillis()
        // Example: a start at 10000 ms and an end at 11200 ms give 1200, which is below 1500, so
        // nothing is sent; an end at 11500 ms sends the event.
        if (exposeStart > 0 && exposeEnd - exposeStart >= exposeTime) {
            AdvanceStatistic.instance.reportViewShow(
                "home_page_activity_show",
                mapOf(
                    "sub_element_id" to "$actPos",
                    "page" to "home_page",
                    "content_id" to "$adPos",
                    "action" to "show"
                )
            )
        }
        exposeStart = 0L
    }

    private fun exposeUpdate() {
        AdvanceStatisticModel.get().report(
            "home_page_advertising",
            template.priority.toString(),
            "g_advertising_id",
            template.advId,
            if (template.isVideo) "video" else "photo",
            if (template.gotoUrl()
                    .startsWith("salad://album")
            ) template.gotoUrl().split("/").last() else "",
            if (template.gotoUrl()
                    .startsWith("salad://album")
            ) "" else template.gotoUrl(),
            extra8 = Locale.getDefault().toLanguageTag(),
            extra9 = Locale.getDefault().toLanguageTag(),
            extra10 = DensityUtils.formatDate(
                Date(template.activeTime * 1000L), "yyyy年MM月dd日"
            ) ?: "",
            extra11 = DensityUtils.formatDate(
                Date(template.expireTime * 1000L), "yyyy年MM月dd日"
            ) ?: "",
        )
        startVideo()
        // The timer starts only after the report and the video start have run.
        exposeStart = System.currentTimeMillis()
    }

    private fun startVideo() {
        if (template.isVideo) {
            findViewById<ListVideoView>(R.id.videoTemplate).setDataSource(
                UriDataSource(template.videoUrl())
            )
            findViewById<ListVideoView>(R.id.videoTemplate).start()
        }
    }

    private fun stopVideo() {
        findViewById<ListVideoView>(R.id.videoTemplate).stop()
    }


    /**
     * Only stores the values; nothing is reported until the next attach or resume.
     */
    fun configId(template: SaladAd.Area.Adv, actPos: Int, adPos: Int) {
        this.actPos = actPos
        this.adPos = adPos
        this.template = template
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        exposeUpdate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        exposeEnd()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Discards the size the parent asked for and always uses 108 by 190 dp.
        setMeasuredDimension(DensityUtils.dp(108), DensityUtils.dp(190))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                exposeUpdate()
            }

            Lifecycle.Event.ON_PAUSE -> {
                exposeEnd()
            }

            Lifecycle.Event.ON_DESTROY -> {
                findViewById<ListVideoView>(R.id.videoTemplate)?.stopPlayback()
            }

            else -> {}
        }
    }
}
