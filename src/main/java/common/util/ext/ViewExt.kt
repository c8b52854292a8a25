/*
 * Adds View helpers: a click listener that drops clicks coming too soon after the last taken one,
 * and a formatter for second counts.
 */
package common.util.ext

import android.view.View
import com.dormelia.salad.core.R
import java.util.Locale

/**
 * Click and long-click listeners; a click within interval ms of the last one taken is dropped (the
 * time is kept in the view's last_click_time tag).
 */
fun View.onClick(interval: Long, onClick: (View) -> Unit, onLongClick: ((View) -> Boolean)? = null) {
    setOnClickListener { view ->
        val last = view.getTag(R.id.last_click_time) as? Long
        val now = System.currentTimeMillis()
        if (last == null || now - last > interval) {
            view.setTag(R.id.last_click_time, now)
            onClick(view)
        }
    }
    // With no long-click handler, any long-click listener already on the view stays as it is.
    onLongClick?.let { setOnLongClickListener(it) }
}

/** A period in seconds as minutes and seconds, e.g. 65.4 as "01:05". */
fun Double.parsePeriod(): String {
    // Fractions are cut off, not rounded; Locale.US keeps the digits Western whatever the device
    // locale.
    val seconds = toInt()
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
