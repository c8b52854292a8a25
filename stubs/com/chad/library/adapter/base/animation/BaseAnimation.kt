// Stand-in for BaseRecyclerViewAdapterHelper's item animations (com.chad.library, not served).
package com.chad.library.adapter.base.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

interface BaseAnimation {
    fun animators(view: View): Array<Animator>
}

/** Fades a row in as it is shown. */
class AlphaInAnimation @JvmOverloads constructor(private val mFrom: Float = 0f) : BaseAnimation {
    override fun animators(view: View): Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view, "alpha", mFrom, 1f)
        animator.duration = 300L
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
