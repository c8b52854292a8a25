/*
 * Rounds to the nearest Int with halves going upward: 2.5f gives 3 and -2.5f gives -2. NaN throws.
 */
package app.support.math.base.util.number

import kotlin.math.roundToInt

fun Float.toRoundedInt(): Int = roundToInt()
