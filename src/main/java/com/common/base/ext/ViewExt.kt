/*
 * Formats durations as minutes and seconds, and wires tap plus long press on one view through a
 * single touch listener.
 */
package com.common.base.ext

import android.view.View
import app.touch.ClickRunnable
import app.touch.LongClickRunnable
import app.touch.LongPressTouchListener
import java.util.Locale
import kotlin.jvm.internal.Ref

/** Seconds as "mm:ss", for example 75.4 gives "01:15". */
fun formatDuration(seconds: Float): String {
    // Drops the fraction, and minutes keep counting past 59: 3725 seconds gives "62:05".
    val total = seconds.toInt()
    return String.format(Locale.getDefault(), "%02d:%02d", total / 60, total % 60)
}

/**
 * Tap and long press on one view: a press held [longPressMillis] runs [longClick]; a release
 * inside the view before that (or when [longClick] returned false) runs [selectClick].
 */
fun View.onSelect(longPressMillis: Long, selectClick: (View) -> Unit, longClick: (View) -> Boolean) {
    isClickable = true
    isLongClickable = true
    // One pressed flag is shared by the listener and the long-click runnable.
    val pressed = Ref.BooleanRef()
    // Replaces any touch listener already on the view.
    setOnTouchListener(
        LongPressTouchListener(
            this, pressed, LongClickRunnable(this, longClick, pressed), longPressMillis, ClickRunnable(this, selectClick)
        )
    )
}
