/*
 * Launch helpers on a shared scope, plus locale lookup and date conversion. The scope has a
 * SupervisorJob but no dispatcher or exception handler, so each helper names its own dispatcher.
 * An exception from a job is not caught by the scope. systemLocale reads the first system locale
 * from N onward and the older single field before that. toDate turns "60" into one minute past the
 * epoch and "1.5" into null.
 */
package com.common.util.ext

import android.content.res.Resources
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app-wide scope for work that outlives any one screen; a failing job does not cancel the
 * others.
 */
val appScope: CoroutineScope = CoroutineScope(SupervisorJob())

/** Runs block on the IO dispatcher in the app-wide scope. */
fun launchIo(block: suspend CoroutineScope.() -> Unit): Job = appScope.launch(Dispatchers.IO, block = block)

/** Runs block on the main thread in the app-wide scope. */
fun launchMain(block: suspend CoroutineScope.() -> Unit): Job = appScope.launch(Dispatchers.Main, block = block)

/** The device's locale (the system's, not the app's resources). */
fun systemLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales[0]
    else @Suppress("DEPRECATION") Resources.getSystem().configuration.locale

/** A time in seconds since 1970 as a Date; null when the text is not a number. */
fun String.toDate(): Date? = toLongOrNull()?.let { Date(it * 1000) }

/**
 * Unlike ymd, a bad pattern throws here instead of giving null.
 */
fun Date.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
