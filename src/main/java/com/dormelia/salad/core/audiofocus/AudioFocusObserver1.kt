package com.dormelia.salad.core.audiofocus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AudioFocusObserver1 : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Any observed owner reaching ON_DESTROY throws here, so registering this observer
            // makes destruction fail.
            Lifecycle.Event.ON_DESTROY -> throw NullPointerException()
            else -> Unit
        }
    }
}
