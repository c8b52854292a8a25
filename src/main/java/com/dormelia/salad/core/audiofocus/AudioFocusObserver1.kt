package com.dormelia.salad.core.audiofocus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AudioFocusObserver1 : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // An observed owner reaching ON_DESTROY needs no handling here, so registering this
            // observer leaves destruction unaffected.
            Lifecycle.Event.ON_DESTROY -> Unit
            else -> Unit
        }
    }
}
