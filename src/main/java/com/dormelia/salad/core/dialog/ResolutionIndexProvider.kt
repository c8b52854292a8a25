/*
 * Function object that returns the stored resolution index from SaladSpCache; it serves as the
 * dialog's lazy initializer.
 */
package com.dormelia.salad.core.dialog

import com.dormelia.salad.core.data.SaladSpCache

object ResolutionIndexProvider : () -> Int {
    override fun invoke(): Int =
        SaladSpCache.instance.selectResolution2
}
