/*
 * Shows a loading or error state over a screen by inflating a layout that holds a HomeLoadingView,
 * an error Group, a text, an image and a button. The init block reads the styled attributes and
 * passes them, or resource defaults, through the same public setters that callers can use later.
 * loading(), error() and complete() switch between states. isError() reads the Group's visibility,
 * so the parent click handler from onErrorClick only acts while the error content is shown. Every
 * setter finds its child with findViewById on each call, so the inflate in init must run first.
 */
package com.dormelia.salad.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import app.animation.alphaIn
import app.animation.alphaOut
import com.dormelia.salad.core.R
import kotlin.jvm.JvmOverloads

class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_comm_network_error, this)
        context.obtainStyledAttributes(attrs, R.styleable.ErrorView, 0, defStyleAttr).apply {
            // getString returns null when the attribute is not set in XML, so the string resource
            // is used instead.
            setErrorNotice(
                getString(R.styleable.ErrorView_errorNoticeText)
                    ?: context.getString(R.string.user_comm_error_notice)
            )
            setErrorBtnText(
                getString(R.styleable.ErrorView_errorClickText)
                    ?: context.getString(R.string.user_comm_error_setting)
            )
            // getResourceId returns the given default drawable when the attribute is not set.
            setErrorImage(
                getResourceId(
                    R.styleable.ErrorView_errorImage,
                    R.drawable.comm_ic_refresh
                )
            )
            setErrorBtnDrawable(
                getResourceId(
                    R.styleable.ErrorView_errorDrawable,
                    R.drawable.user_comm_shape_btn_24
                )
            )
            // Recycled only after all four reads. Reading the TypedArray after this is not
            // allowed.
            recycle()
        }

    }

    fun setErrorNotice(content: String) {
        findViewById<AppCompatTextView>(R.id.tvNetworkError).text = content
    }

    /**
     * 监听button
     */
    fun setOnBtnClick(onItemClick: () -> Unit) {
        // Each call replaces the button's previous listener.
        findViewById<AppCompatButton>(R.id.btnNetworkError).setOnClickListener(ErrorViewClickListener(onItemClick))
    }

    fun setErrorBtnText(content: String) {
        findViewById<AppCompatButton>(R.id.btnNetworkError).text = content
    }

    fun setErrorImage(resId: Int) {
        findViewById<AppCompatImageView>(R.id.ivNetworkError).setImageResource(resId)
    }

    fun setErrorBtnDrawable(resId: Int) {
        findViewById<AppCompatButton>(R.id.btnNetworkError).setBackgroundResource(resId)
    }

    /**
     * 监听父布局点击
     */
    fun onErrorClick(onItemClick: () -> Unit) {
        // This replaces any earlier click listener on the whole view. Clicks during loading do
        // nothing, because loading() hides the error group.
        this.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                if (isError()) {
                    onItemClick()
                }
            }
        })
    }

    /**
     * Stops the spinner and shows the error group, which makes isError() return true.
     */
    fun error() {
        alphaIn()
        findViewById<HomeLoadingView>(R.id.loadingContent).hide()
        findViewById<Group>(R.id.errorContent).isVisible = true
    }

    /**
     * Shows the spinner and hides the error group, which makes isError() false until error() is
     * called again.
     */
    fun loading() {
        alphaIn()
        findViewById<HomeLoadingView>(R.id.loadingContent).show()
        findViewById<Group>(R.id.errorContent).isVisible = false
    }

    /**
     * The error group's visibility is left unchanged here, so isError() keeps whatever value it
     * had before.
     */
    fun complete() {
        findViewById<HomeLoadingView>(R.id.loadingContent).hide()
        alphaOut()
    }

    fun isError(): Boolean {
        return findViewById<Group>(R.id.errorContent).isVisible
    }
}
