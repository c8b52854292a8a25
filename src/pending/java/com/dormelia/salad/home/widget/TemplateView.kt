/*
 * Measures how long a configured template card stays on screen and logs show statistics once it
 * has stayed at least one second. configId must supply a template and expose(true) must be set
 * before any timing starts. Window attach or ON_RESUME records a start time, and window detach or
 * ON_PAUSE closes that period. Lifecycle events arrive only when this view is added as an
 * observer.
 */
package com.dormelia.salad.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.dormelia.salad.core.modle.Template
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.home.R

import salad.app.core.common.statistic.StatisticLogger
import salad.app.core.common.statistic.TemplateTrackingEvent

class TemplateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleEventObserver {
    /**
     * The position string joined to the template id, e.g. "hot" and "12" give "hot12".
     */
    private var id: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.home_template_view, this, true)
    }

    private var classify: String = ""
    private var classifyIndex = 0
    private var templateIndex = 0
    /**
     * Minimum visible time in milliseconds before a show is logged.
     */
    private var exposeTime = 1000L
    private var expose = false
    /**
     * Zero means no timing is in progress, so an end without a start logs nothing.
     */
    private var exposeStart = 0L
    private var template: Template? = null

    fun configId( position: String, index: Int, template: Template, pos: Int) {
        this.id = position + template.id
        this.classify = position
        this.classifyIndex = index
        this.templateIndex = pos
        this.template = template
    }

    private fun exposeEnd() {
        val current = System.currentTimeMillis()
        // Only report when the view stayed visible for at least exposeTime
        if (exposeStart > 0 && current - exposeStart >= exposeTime) {
            val currentId = template?.id ?: ""

            StatisticLogger.logEvent("home_page_template_show", mapOf("sub_element_id" to currentId))
            AdvanceStatisticModel.instance.onTemplateShow()

            // Local copies let the null check smart-cast template, which a mutable property would
            // not allow.
            val template = template
            val classify = classify
            val classifyIndex = classifyIndex
            val index = templateIndex
            if (template != null) {
                StatisticLogger.logTrackingEvent("template_tracking",
                    TemplateTrackingEvent(template, classify, classifyIndex, index)
                )
            }
        }
        // Reset even when nothing was logged: start 5000 and end 5600 give 600 ms, under 1000, so
        // the period is dropped.
        exposeStart = 0
    }

    private fun exposeUpdate() {
        exposeStart = System.currentTimeMillis()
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

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (!expose || template == null) return
        when (event) {
            // Restarting here means time spent paused never counts toward the threshold.
            Lifecycle.Event.ON_RESUME -> exposeUpdate()
            Lifecycle.Event.ON_PAUSE -> exposeEnd()
            else -> {}
        }
    }
}
