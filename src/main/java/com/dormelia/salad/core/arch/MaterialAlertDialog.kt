/*
 * A reusable alert dialog fragment that is configured through chained setters and then shown. Each
 * setter resolves its string resource through the application context and stores the result in a
 * field. onViewReady then reads those fields once to colour the views for the light or dark
 * palette, hide an empty title or negative button, bind the texts and wire both buttons. Settings
 * made after the view exists therefore do not reach the screen, except the click listeners and
 * cancelOnTouchOutside, which are read when an event arrives.
 */
package com.dormelia.salad.core.arch

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.common.AppContextHolder
import com.dormelia.salad.core.R
import com.google.android.material.card.MaterialCardView

open class MaterialAlertDialog : CoreMaterialDialogFragment() {
    override fun getLayoutId() = R.layout.core_material_alert_dialog

    protected var messageText: CharSequence = ""
    /**
     * Runs after the message text and gravity are applied, so it can override either of them.
     */
    protected var messageConfigurer: ((TextView) -> Unit )? = null
    protected var gravity = Gravity.START

    fun setMessage(
        @StringRes resId: Int, gravity: Int = Gravity.START,
        configurer: ((TextView) -> Unit)? = null
    ): MaterialAlertDialog {
        this.messageText = resId.string()
        this.gravity = gravity
        this.messageConfigurer = configurer
        return this
    }

    private var positiveText: CharSequence = ""
    private var positiveClickListener: ((Button, MaterialAlertDialog) -> Unit)? = null

    /**
     * An explicit null still falls back to the dismissing default. The positive button is never
     * hidden, so without this call it shows with empty text.
     */
    fun setPositiveButton(
        @StringRes resId: Int,
        onClick: ((Button, MaterialAlertDialog) -> Unit)? = DefaultDialogAction
    ): MaterialAlertDialog {
        this.positiveText = resId.string()
        positiveClickListener = onClick ?: DefaultDialogAction
        return this
    }

    private var negativeText: CharSequence = ""
    private var negativeClickListener: ((Button, MaterialAlertDialog) -> Unit)? = null

    fun setNegativeButton(
        @StringRes resId: Int,
        onClick: ((Button, MaterialAlertDialog) -> Unit)? = DefaultButtonAction
    ): MaterialAlertDialog {
        this.negativeText = resId.string()
        // As with the positive button, a null listener becomes the default that only dismisses.
        negativeClickListener = onClick ?: DefaultButtonAction

        return this
    }

    protected var titleText: CharSequence = ""
    fun setTitle(@StringRes resId: Int): MaterialAlertDialog {
        titleText = resId.string()
        return this
    }

    /**
     * The block runs with this dialog as receiver before super.show, so every field it sets is in
     * place when onViewReady reads it.
     */
    fun show(fm: FragmentManager, tag: String?, config: MaterialAlertDialog.() -> Unit) {
        config.invoke(this)
        super.show(fm, tag)
    }

    /**
     * Adapts a lambda that takes the dialog as a parameter to the receiver form used by show.
     */
    fun showWithConfig(fm: FragmentManager, tag: String?, config: (MaterialAlertDialog) -> Unit) =
        show(fm, tag) { config(this) }

    // The config block runs before the dialog is attached, so texts come from the application.
    private fun Int.string(): CharSequence = AppContextHolder.appContext.getText(this)

    private fun View.goneOrVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun createContentView(): View {
        return requireView().findViewById<MaterialCardView>(R.id.cardContainer)
    }

    /**
     * Indices are positional: 0 title, 1 message, 2 both buttons, 3 card background. darkColors
     * must keep the same order.
     */
    private val lightColors = arrayOf(
        R.color.material_alert_dialog_title_light,
        R.color.material_alert_dialog_message_light,
        R.color.material_dialog_button_light,
        R.color.material_dialog_content_bg_light
    )
    private val darkColors = arrayOf(
        R.color.material_alert_dialog_title_dark,
        R.color.material_alert_dialog_message_dark,
        R.color.material_dialog_button_dark,
        R.color.material_dialog_content_bg_dark
    )
    /**
     * Read only in onViewReady, so it must be set before the view is created.
     */
    var isLightTheme: Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // When context is null the colour falls back to 0, which is fully transparent ARGB.
        view.findViewById<MaterialCardView>(R.id.cardContainer).setCardBackgroundColor(
            if (isLightTheme) this.context?.let {
                ContextCompat.getColor(it, lightColors[3])
            } ?: 0 else this.context?.let { ContextCompat.getColor(it, darkColors[3]) } ?: 0
        )

        view.findViewById<TextView>(R.id.tvTitle).setTextColor(
            if (isLightTheme) this.context?.let {
                ContextCompat.getColor(it, lightColors[0])
            } ?: 0 else this.context?.let { ContextCompat.getColor(it, darkColors[0]) } ?: 0
        )

        view.findViewById<TextView>(R.id.tvMessage).setTextColor(
            if (isLightTheme) this.context?.let {
                ContextCompat.getColor(it, lightColors[1])
            } ?: 0 else this.context?.let { ContextCompat.getColor(it, darkColors[1]) } ?: 0
        )

        view.findViewById<Button>(R.id.btnNegative).setTextColor(
            if (isLightTheme) this.context?.let {
                ContextCompat.getColor(it, lightColors[2])
            } ?: 0 else this.context?.let { ContextCompat.getColor(it, darkColors[2]) } ?: 0
        )


        view.findViewById<Button>(R.id.btnPositive).setTextColor(
            if (isLightTheme) this.context?.let {
                ContextCompat.getColor(it, lightColors[2])
            } ?: 0 else this.context?.let { ContextCompat.getColor(it, darkColors[2]) } ?: 0
        )

        // Views are only ever hidden here, never set visible, so the layout's default visibility
        // applies when text is present.
        if (titleText.isEmpty()) {
            view.findViewById<TextView>(R.id.tvTitle).goneOrVisible(false)
        }
        if (negativeText.isEmpty()) {
            view.findViewById<Button>(R.id.btnNegative).goneOrVisible(false)
        }

        view.findViewById<TextView>(R.id.tvTitle).text = titleText
        view.findViewById<TextView>(R.id.tvMessage).text = messageText
        view.findViewById<TextView>(R.id.tvMessage)!!.gravity = gravity
        messageConfigurer?.invoke(view.findViewById<TextView>(R.id.tvMessage))

        view.findViewById<Button>(R.id.btnNegative).text = negativeText
        // Source 0 routes clicks to negativeClickListener and 1 to positiveClickListener.
        view.findViewById<Button>(R.id.btnNegative).setOnClickListener(
            ButtonClickListener(
                this,
                0
            )
        )
        view.findViewById<Button>(R.id.btnPositive).text = positiveText
        view.findViewById<Button>(R.id.btnPositive).setOnClickListener(
            ButtonClickListener(
                this,
                1
            )
        )

        // The card consumes its own touches so they never reach the root listener below. Without
        // this, a tap inside the card would dismiss the dialog.
        view.findViewById<MaterialCardView>(R.id.cardContainer)
            .setOnTouchListener(ConsumeTouchListener)
        // Returns true for every event, so outside touches are swallowed even when cancelling is
        // off. dismiss is called for each event of a gesture, not only the first.
        view.setOnTouchListener { v, event ->
            if (cancelOnTouchOutside) {
                dismiss()
            }
            return@setOnTouchListener true
        }
    }

    /**
     * Read at touch time, so changing it after the dialog is shown still takes effect.
     */
    var cancelOnTouchOutside = true


    // source 0 is the negative button, 1 the positive button
    private class ButtonClickListener constructor(
        val dialog: MaterialAlertDialog,
        val source: Int,
    ) : View.OnClickListener {
        /**
         * The listener is looked up on each click, so replacing it after showing changes the
         * behaviour of the next click. Any source other than 0 or 1 does nothing.
         */
        override fun onClick(v: View?) {
            when (source) {
                0 -> {
                    val negativeBtn = v as Button
                    dialog.negativeClickListener?.invoke(
                        negativeBtn,
                        dialog
                    )
                    Unit
                }
                1 -> {
                    val positiveBtn = v as Button
                    dialog.positiveClickListener?.invoke(
                        positiveBtn,
                        dialog
                    )
                    Unit
                }
            }
        }
    }

    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }

    }

    /**
     * The default positive action, used both when the argument is omitted and when it is null.
     */
    private object DefaultDialogAction : ((Button, MaterialAlertDialog) -> Unit) {
        override fun invoke(p1: Button, p2: MaterialAlertDialog) {
            p2.dismiss()
        }
    }

    /**
     * The default negative action; it also just dismisses the dialog.
     */
    private object DefaultButtonAction : ((Button, MaterialAlertDialog) -> Unit) {
        override fun invoke(p1: Button, p2: MaterialAlertDialog) {
            p2.dismiss()
        }
    }
}
