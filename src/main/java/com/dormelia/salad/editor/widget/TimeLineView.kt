/*
 * Inflates a timeline layout and drives its progress bar and time label from a total duration and
 * a playback fraction. setTotalTime must be called before updatePercent, so that both the bar
 * maximum and the computed time reflect the duration.
 */
package com.dormelia.salad.editor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.editor.R

class TimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.edit_widget_preview_timeline, this, true)
    }

    private var totalTime: Double = 0.0

    fun setTotalTime(total: Double) {
        totalTime = total

        val pbEditTimeLine = findViewById<ProgressBar>(R.id.pbEditTimeLine)
        // The total is scaled by 100 so that progress moves in hundredth-second steps; 12.345 s
        // gives a max of 1234.
        pbEditTimeLine.max = (total * 100).toInt()
    }

    fun updatePercent(percent: Float){

        val pbEditTimeLine = findViewById<ProgressBar>(R.id.pbEditTimeLine)
        pbEditTimeLine.progress = (pbEditTimeLine.max * percent).toInt()


        val tvEditTimeLine = findViewById<TextView>(R.id.tvEditTimeline)


        val time = totalTime * percent


        // With a total of 130 and percent 0.5, time is 65, which gives min 1 and sec 5 for the
        // format string.
        val sec = (time % 60).toInt()
        val min = (time / 60).toInt()

        val text = context.getString(R.string.edit_timeline, min, sec)
        tvEditTimeLine.text = text

    }
    
}
