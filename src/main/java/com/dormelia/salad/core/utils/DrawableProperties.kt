/*
 * Exposes a Drawable's alpha as an android.util.Property, so ObjectAnimator can animate it through
 * get and set rather than by looking up a property name.
 */
package com.dormelia.salad.core.utils

import android.graphics.drawable.Drawable
import android.util.Property

/** Animatable properties of a Drawable, for ObjectAnimator. */
object DrawableProperties {
    /** The drawable's alpha, 0 to 255. */
    val ALPHA: Property<Drawable, Int> = object : Property<Drawable, Int>(Int::class.java, "alpha") {
        override fun get(drawable: Drawable): Int = drawable.alpha

        override fun set(drawable: Drawable, value: Int) {
            drawable.alpha = value
        }
    }
}
