/*
 * Lists the three positions a slide layout can report: closed, moving and open.
 */
package com.dormelia.salad.core.widgets

/** The states of a SlideLayout. */
enum class SlideState {
    Close, Sliding, Open
}
