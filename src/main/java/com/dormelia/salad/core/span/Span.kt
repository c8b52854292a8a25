package com.dormelia.salad.core.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text one segment at a time: each style set after an append applies to the text
 * appended last, from startIndex to endIndex.
 */
class Span {
    val builder = SpannableStringBuilder()
    var startIndex = 0
    var endIndex = 0
    var lastOffset = 0
    val offset: Int get() = builder.length

    var color: Int = 0
        set(value) {
            field = value
            setSpan(ForegroundColorSpan(value))
        }

    fun append(text: CharSequence): Span {
        startIndex = builder.length
        builder.append(text)
        endIndex = builder.length
        return this
    }

    fun appendClickable(span: ClickableSpan): Span {
        setSpan(span)
        return this
    }

    fun newLine(): Span = append("\n")

    fun reset() {
        startIndex = builder.length
        endIndex = builder.length
    }

    private fun setSpan(what: Any) {
        if (startIndex < endIndex) builder.setSpan(what, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
