/*
 * Plays a template's cover video inside a fixed-size card while it is on screen and reports the
 * template as shown after it stays visible long enough. Attach and lifecycle resume call
 * exposeUpdate, which starts the video and records a start time. Detach and pause call exposeEnd,
 * which stops the video and then reports from an IO coroutine when at least exposeTime has passed.
 * configId and expose(true) must both be set before those events for anything to happen.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.core.widgets.video.ListVideoView
import com.dormelia.salad.home.R
import com.google.android.material.card.MaterialCardView
import advance.statistic.AdvanceStatistic
import app.net.cdn.CdnUrlSigner
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.widgets.video.UriDataSource
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlinx.coroutines.Dispatchers

class TemplateVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr), LifecycleEventObserver {

    // Half of the screen width minus 40dp; -1 stands in for the width when no WindowManager is found
    private val mItemSize =
        ((ContextCompat.getSystemService(context.applicationContext, WindowManager::class.java)
            ?.let {
                // Example: a 1080 px display at density 3 gives (1080 - 120) / 2 = 480 px.
                Point().also { p ->
                    it.defaultDisplay.getRealSize(p)
                }.x
            } ?: -1) - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40f,
            context.resources.displayMetrics
        ).toInt()) / 2

    init {
        LayoutInflater.from(context).inflate(R.layout.home_template_view, this, true)
        this.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        this.radius = DensityUtils.dp2px(8.0f)
        this.cardElevation = 0.0f
        this.useCompatPadding = false
    }


    private var exposeTime = 1000L
    private var viewKey = ""
    private var classify = ""
    private var classifyIndex = 0
    private var templateIndex = 0
    private var template: Template? = null
    private var expose = false
    private var exposeStart = 0L

    // Stops the preview and reports the template as shown once it has stayed visible for at least exposeTime
    private fun exposeEnd() {
        // Playback stops at once on the calling thread; the time check and the reports run later
        // on the IO coroutine.
        stopVideo()
        this.findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // Example: resumed at t and paused at t+1200 ms passes the 1000 ms threshold and sends
            // both reports, while a pause at t+600 sends none.
            if (exposeStart > 0L && (now - exposeStart) >= exposeTime) {
                val templateId = template?.id ?: ""
                AdvanceStatistic.reportElementAction(
                    "home_page_template_show",
                    mapOf(
                        "sub_element_id" to templateId
                    )
                )
                AdvanceStatisticModel.get().reportTemplateShow(
                    template,
                    classify,
                    classifyIndex,
                    templateIndex
                )
            }
            // Reset in every case once the coroutine runs, so the next report needs a fresh start
            // from attach or resume.
            exposeStart = 0L
        }
    }

    private fun exposeUpdate() {
        startVideo()
        exposeStart = System.currentTimeMillis()
    }

    private fun startVideo() {
        // Nothing plays when the cover video is missing or empty. The isPlaying check stops a
        // resume that follows an attach from restarting playback.
        this.template?.coverVideo?.takeIf { it.isNotEmpty() }?.let {
            // The !! throws if the layout has no videoTemplate view.
            if (findViewById<ListVideoView>(R.id.videoTemplate)!!.isPlaying()) {
                return@let
            }
            // The cover video URL is signed through CdnUrlSigner before it is wrapped as the data
            // source.
            findViewById<ListVideoView>(R.id.videoTemplate).setDataSource(
                UriDataSource(
                    CdnUrlSigner.instance.signUrl(this.template?.coverVideo ?: "")
                )
            )
            findViewById<ListVideoView>(R.id.videoTemplate).start()
        }
    }

    private fun stopVideo() {
        // Called on every exposeEnd, even when startVideo played nothing because there was no
        // cover video.
        findViewById<ListVideoView>(R.id.videoTemplate).stop()
    }

    /**
     * Stores the template that startVideo reads and the position values that reportTemplateShow
     * sends.
     */
    fun configId(position: String, index: Int, template: Template, pos: Int) {
        viewKey = position + template.id
        classify = position
        classifyIndex = index
        templateIndex = pos
        this.template = template
    }

    fun expose(expose: Boolean) {
        this.expose = expose
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (expose && template != null) {
            exposeUpdate()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (expose && template != null) {
            exposeEnd()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super has already measured the children with the parent's specs; only this card's own
        // size becomes min(mItemSize, 160dp) by 284dp.
        setMeasuredDimension(
            min(mItemSize, DensityUtils.dp2pxInt(160)),
            DensityUtils.dp2pxInt(284)
        )
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every event, ON_DESTROY included, is ignored until expose(true) and configId have both
        // run.
        if (!expose || template == null) return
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
