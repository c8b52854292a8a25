package app.common.util.format

import java.util.Locale

/** Seconds as "mm:ss", e.g. 215 → "03:35". */
fun formatDuration(seconds: Long): String =
    String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
