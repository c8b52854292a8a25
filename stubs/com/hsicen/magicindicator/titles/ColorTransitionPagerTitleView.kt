// Stand-in for the MagicIndicator fork's ColorTransitionPagerTitleView (com.hsicen.magicindicator, not
// served): a centred text tab whose colour fades between normalColor and selectedColor as the pager
// scrolls; onSelectChange sets what runs when the tab is selected and deselected.
package com.hsicen.magicindicator.titles

import android.animation.ArgbEvaluator
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.hsicen.magicindicator.abs.IPagerTitleView

open class ColorTransitionPagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    var normalColor: Int = 0
    var selectedColor: Int = 0
    private var selectedAction: ((index: Int, totalCount: Int) -> Unit)? = null
    private var deselectedAction: ((index: Int, totalCount: Int) -> Unit)? = null
    private val evaluator = ArgbEvaluator()

    init {
        gravity = Gravity.CENTER
        setSingleLine()
    }

    fun onSelectChange(
        selected: (index: Int, totalCount: Int) -> Unit,
        deselected: (index: Int, totalCount: Int) -> Unit
    ) {
        selectedAction = selected
        deselectedAction = deselected
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(selectedColor)
        selectedAction?.invoke(index, totalCount)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(normalColor)
        deselectedAction?.invoke(index, totalCount)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        setTextColor(evaluator.evaluate(leavePercent, selectedColor, normalColor) as Int)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        setTextColor(evaluator.evaluate(enterPercent, normalColor, selectedColor) as Int)
    }
}
