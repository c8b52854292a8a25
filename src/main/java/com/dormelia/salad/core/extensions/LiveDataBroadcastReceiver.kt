/*
 * A BroadcastReceiver whose onReceive takes the context and Intent and returns without acting on
 * them.
 */
package com.dormelia.salad.core.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LiveDataBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
