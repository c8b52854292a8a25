/*
 * Defines an androidx Function whose apply treats each input as an Android Intent.
 */
package com.dormelia.salad.core.extensions

import android.content.Intent
import androidx.arch.core.util.Function

class NetworkStateMapFunction<I, O> : Function<I, O> {
    override fun apply(input: I): O? {
        input as Intent
        throw NullPointerException()
    }

}
