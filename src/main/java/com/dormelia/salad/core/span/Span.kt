/*
 * Accumulates text in one SpannableStringBuilder and attaches spans, through property setters and
 * helpers, to the range of the latest append. A setter called before any append, or after reset,
 * attaches nothing because that range is empty. TextView.updateText builds a Span in a block and
 * shows the result with link taps enabled.
 */
package com.dormelia.salad.core.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import android.widget.TextView

/**
 * Builds styled text one segment at a time: each style set after an append applies to the text
 * appended last, from startIndex to endIndex.
 */
class Span {
    val builder = SpannableStringBuilder()
    /**
     * startIndex and endIndex bound the text of the last append; every style setter and
     * appendClickable use this range.
     */
    var startIndex = 0
    var endIndex = 0
    var lastOffset = 0
    val offset: Int get() = builder.length

    /**
     * Each assignment adds a new span, and earlier segments keep their own colours.
     */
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

    /**
     * This adds no text; it makes the segment appended last clickable.
     */
    fun appendClickable(span: ClickableSpan): Span {
        setSpan(span)
        return this
    }

    fun newLine(): Span = append("\n")

    fun reset() {
        startIndex = builder.length
        endIndex = builder.length
    }

    /**
     * The guard makes styling do nothing when nothing has been appended since creation or reset,
     * or when the appended text was empty.
     */
    private fun setSpan(what: Any) {
        if (startIndex < endIndex) builder.setSpan(what, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Text size in sp of the segment appended last. */
    var size: Int = 0
        set(value) {
            field = value
            setSpan(AbsoluteSizeSpan(value, true))
        }

    var bold: Boolean = false
        set(value) {
            field = value
            // Setting false adds nothing and does not undo an earlier bold span.
            if (value) setSpan(StyleSpan(Typeface.BOLD))
        }

    /** A blank gap of [dp] dp before the next segment. */
    fun addSpacing(dp: Int): Span {
        append(" ")
        // The value is rounded to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5 = 8 px. The
        // span draws nothing and reports this width, so the appended space becomes a blank gap.
        // The space is now the last segment, so styles set next apply to it.
        val width = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
        setSpan(object : ReplacementSpan() {
            override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?) = width
            override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {}
        })
        return this
    }
}

/** Sets the text that [block] builds; its clickable segments react to taps. */
fun TextView.updateText(block: Span.() -> Unit) {
    text = Span().apply(block).builder
    movementMethod = LinkMovementMethod.getInstance()
}
