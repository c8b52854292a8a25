/*
 * The caller sets the durations and callbacks before showing the dialog. setupContent checks the
 * switch when either initial duration is above zero and binds each slider to its duration. Done
 * compares the switch and both durations with their starting values, dismisses the dialog, and
 * then calls onResult. Every slider move updates its field and label and calls onFadeChange, so
 * the caller hears values before Done.
 */
package com.dormelia.salad.editor.music

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.editor.R

/**
 * Fade in and out of the music: two sliders (0 to 5 s in tenths), a switch for fading at all.
 * Each move is shown on the track at once; Done hands back the values and whether they changed.
 */
class MusicFadeDialog : CoreDialogFragment() {
    /**
     * Current values: they start as given and follow the sliders; the initial pair is only
     * compared with them on Done.
     */
    var headFadeDuration = 0f
    var tailFadeDuration = 0f
    var initialHeadFadeDuration = 0f
    var initialTailFadeDuration = 0f
    var projectId = ""
    var onShow: () -> Unit = {}
    var onFadeChange: (progress: Float, isHead: Boolean) -> Unit = { _, _ -> }
    var onResult: (head: Float, tail: Float, enable: Boolean, change: Boolean) -> Unit = { _, _, _, _ -> }

    override fun getLayoutResId(): Int = R.layout.editor_dialog_music_fade

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // The switch's starting state is derived from the initial durations, and change is
        // measured against it.
        val initialEnable = initialHeadFadeDuration > 0f || initialTailFadeDuration > 0f
        val enable = view.findViewById<CompoundButton>(R.id.switchFade)!!
        enable.isChecked = initialEnable
        bind(view.findViewById<SeekBar>(R.id.seekFadeHead)!!, view.findViewById<TextView>(R.id.tvFadeHead)!!, headFadeDuration, true)
        bind(view.findViewById<SeekBar>(R.id.seekFadeTail)!!, view.findViewById<TextView>(R.id.tvFadeTail)!!, tailFadeDuration, false)
        view.findViewById<View>(R.id.btnFadeDone)!!.setOnClickListener {
            // change is true when the switch or either duration differs from the values at
            // opening.
            val change = enable.isChecked != initialEnable || headFadeDuration != initialHeadFadeDuration ||
                    tailFadeDuration != initialTailFadeDuration
            dismiss()
            onResult(headFadeDuration, tailFadeDuration, enable.isChecked, change)
        }
        onShow()
    }

    private fun bind(seek: SeekBar, label: TextView, value: Float, isHead: Boolean) {
        // Fifty steps of a tenth of a second each, so 0 to 5 s.
        seek.max = 50
        // Truncates to tenths, so 2.35 gives 23. The listener is attached only after this, so the
        // field keeps 2.35 until the slider moves.
        seek.progress = (value * 10).toInt()
        label.text = getString(R.string.editor_fade_seconds, value)
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 23 becomes 2.3 s.
                val seconds = progress / 10f
                if (isHead) headFadeDuration = seconds else tailFadeDuration = seconds
                label.text = getString(R.string.editor_fade_seconds, seconds)
                onFadeChange(seconds, isHead)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun onReleaseResources() = Unit
}
