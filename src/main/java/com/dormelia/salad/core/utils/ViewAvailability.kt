package com.dormelia.salad.core.utils

import android.view.View

/** A view that is no longer attached to a window: its player is neither paused nor resumed. */
fun isViewUnavailable(view: View): Boolean = !view.isAttachedToWindow
