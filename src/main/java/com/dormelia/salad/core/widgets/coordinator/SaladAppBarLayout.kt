/*
 * Gives Material's AppBarLayout a behavior that can read and replace the fling runnable and the
 * scroller held inside Material's HeaderBehavior. Both properties go through reflection on fields
 * declared in HeaderBehavior. The fields are looked up once, when the companion is first used; if
 * the class or either field name is absent there, that first use throws.
 */
package com.dormelia.salad.core.widgets.coordinator

import android.content.Context
import android.util.AttributeSet
import android.widget.OverScroller
import com.google.android.material.appbar.AppBarLayout
import java.lang.reflect.Field

/**
 * The home screen's app bar: Material's AppBarLayout whose behavior lets subclasses stop a running
 * fling (see SaladAppBarBehavior).
 */
open class SaladAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppBarLayout(context, attrs) {

    /**
     * The properties act on this behavior's own inherited fields, so setting them changes the
     * running behavior directly.
     */
    open class Behavior(context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {

        /** The pending fling step; Material's HeaderBehavior keeps it private. */
        var flingRunnable: Runnable?
            get() = flingField.get(this) as Runnable?
            set(value) = flingField.set(this, value)

        /** The fling's scroller; Material's HeaderBehavior keeps it package-private. */
        var scroller: OverScroller?
            get() = scrollerField.get(this) as OverScroller?
            set(value) = scrollerField.set(this, value)

        private companion object {
            val headerBehavior: Class<*> = Class.forName("com.google.android.material.appbar.HeaderBehavior")
            // isAccessible lifts the access checks, letting get and set reach the private and
            // package-private fields; the two Field objects are shared by every Behavior.
            val flingField: Field = headerBehavior.getDeclaredField("flingRunnable").apply { isAccessible = true }
            val scrollerField: Field = headerBehavior.getDeclaredField("scroller").apply { isAccessible = true }
        }
    }
}
