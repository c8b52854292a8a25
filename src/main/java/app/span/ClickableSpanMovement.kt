/*
 * Makes ClickableSpans in a TextView respond to taps, whether used as the view's movement method
 * or as its touch listener. Both paths turn the touch into a character offset: they subtract the
 * padding, add the scroll, find the line for y and then the offset for x on that line. A press
 * over a span is consumed, and a release over one calls the first span's onClick. Only the
 * movement-method path selects the span's text on press and clears the selection elsewhere.
 */
package app.span

import android.annotation.SuppressLint
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class ClickableSpanMovement : BaseMovementMethod(), View.OnTouchListener {

    companion object {
        /**
         * Built on first use and then shared, which is possible because the class holds no fields.
         */
        val INSTANCE by lazy {
            ClickableSpanMovement()
        }
    }

    override fun initialize(widget: TextView, text: Spannable) {
        Selection.removeSelection(text)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
       // Throws ClassCastException if this listener is set on a view that is not a TextView.
       val widget = v as TextView
        val text: CharSequence = widget.text
        if (text is Spanned) {
            val action = event.action
            // 0 is ACTION_DOWN and 1 is ACTION_UP. Other actions return false, so the view handles
            // them.
            if (action == 1 || action == 0) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout: Layout = widget.layout
                // Example: a touch at y=50 with 10 px top padding and 20 px scroll looks up the
                // line at layout y=60.
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                val link = (text as Spanned).getSpans(off, off, ClickableSpan::class.java)
                if (link.isNotEmpty()) {
                    if (action == 1) {
                        link[0].onClick(widget)
                    }
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.actionMasked
        if (action == 1 || action == 0) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout: Layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                if (action == 1) {
                    link[0].onClick(widget)
                } else if (action == 0) {
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0])
                    )
                }
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return false
    }
}
