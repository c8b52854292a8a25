/*
 * Holds Intent values as a MutableLiveData; onActive and onInactive here only defer to the base
 * LiveData behavior.
 */
package com.dormelia.salad.core.extensions

import android.content.Intent
import androidx.lifecycle.MutableLiveData

class LiveDataBroadcast : MutableLiveData<Intent>() {
    // 有活跃的观察者时回调
    public override fun onActive() {
        super.onActive()

    }

    // 不再有活跃的观察者时回调
    public override fun onInactive() {
        super.onInactive()

    }
}
