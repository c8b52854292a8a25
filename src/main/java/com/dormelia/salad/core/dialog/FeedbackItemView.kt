/*
 * A padded ConstraintLayout row that inflates the feedback item layout into itself and shows the
 * text passed to setTitle.
 */
package com.dormelia.salad.core.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormelia.salad.core.R
import com.common.ui.ext.dp

class FeedbackItemView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Attaching the inflated layout to this row makes its views direct children, which
    // FeedbackDialog walks to give each child the same click action.
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_feedback_item, this, true)

        setPadding(24.dp, 18.dp, 24.dp, 18.dp)
        setBackgroundResource(R.drawable.bg_feedback_item)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvFeedbackItemTitle)!!.text = title
    }
}
