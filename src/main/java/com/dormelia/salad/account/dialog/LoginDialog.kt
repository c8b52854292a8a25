/*
 * Shows a full-screen phone and verification-code login panel that slides in from the top and pads
 * its bottom to stay above the soft keyboard and navigation bar. setupContent wires text watchers
 * and the debounced click listeners. Those listeners read nationCode, loadingDialog and
 * countDownTimer from this fragment and report errors through showLoginError. onGlobalLayout is
 * registered on the activity's decor view in setupContent and removed in onDestroyView; it
 * compares the visible frame height with lastScreenHeight to tell keyboard changes from navigation
 * bar changes, then sets the container's bottom padding. dismiss slides the panel out and calls
 * super.dismiss only after the animation delay.
 */
package com.dormelia.salad.account.dialog

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import app.subscribe.country.PhoneValidator
import app.account.login.LoginSpanBuilder
import app.core.android.ext.hideKeyboard
import com.dormelia.salad.core.span.updateText
import com.dormelia.salad.core.utils.DensityUtils
import java.util.Locale
import com.dormelia.salad.account.R
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference

/**
 * 登录弹窗
 * 支持软键盘弹出时的适配
 */
class LoginDialog : CoreDialogFragment() , ViewTreeObserver.OnGlobalLayoutListener {
    // 屏幕高度
    private var lastScreenHeight = 0

    // 键盘是否在显示
    private var keyboardShown = false

    // 底部按键栏是否在显示
    private var navBarShown = false

    // 底部按键栏的高度
    private var navBarHeight = 0

    // 键盘高度
    private var keyboardHeight = 0

    /**
     * Lazy, so it is built on first use from the activity present at that moment, and stays null
     * for good if there was none.
     */
    val loadingDialog: SaladLoadingDialog? by lazy {
        activity?.let {
            SaladLoadingDialog.open(it) { builder ->
                builder.cancelable = false
                builder.canceledOnTouchOutside = false
            }
        }
    }

    // 默认取当前地区的国家码
    var nationCode = PhoneValidator.getPhoneUtil().getCountryCodeForRegion(Locale.getDefault().country)

    /**
     * Runs in dismiss just before super.dismiss, and is cleared in onDestroyView.
     */
    var onDismissCallback: (() -> Unit)? = null

    // 倒计时
    val countDownTimer: CountDownTimer by lazy {
        // 60100 ms with 1000 ms ticks: the first tick has just under 60100 ms left, which integer
        // division shows as 60, and each later tick shows one less; SendCodeClickListener starts
        // this one shared instance.
        object : CountDownTimer(60100, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.tvSendCode).text = String.format(context?.getString(R.string.account_code_receive) ?: "", seconds)
            }

            /**
             * Re-enables tvSendCode, which SendCodeClickListener disabled when it started the
             * timer.
             */
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tvSendCode).text = context?.getString(R.string.account_again_send) ?: ""
                requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = true
            }
        }
    }

    override fun getLayoutResId() = R.layout.account_dialog_login

    /**
     * dismiss waits this long before calling super.dismiss, so the slide-out can play.
     */
    override fun getAnimDuration(): Long {
        return 200L
    }

    override fun getTheme() = R.style.Dialog_FullScreen

    /**
     * Hides the keyboard and starts the slide-out, then after getAnimDuration runs
     * onDismissCallback and the real dismissal; requireView throws if the view is already gone.
     */
    override fun dismiss() {
        requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin).hideKeyboard()
        slideOutTop(requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin)!!)
        requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin).postDelayed({
            onDismissCallback?.invoke()
            super.dismiss()
        }, getAnimDuration())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        // Returns before wiring anything if there is no activity or no flAccountLogin container.
        val activity = activity ?: return
        if (requireView().findViewById<FrameLayout>(R.id.flAccountLogin) == null) return
        view.setOnTouchListener { _, event ->
            // one tap outside closes once: its down and moves pass, its up dismisses
            if (event.action == MotionEvent.ACTION_UP) dismiss()
            // Returning true takes the whole gesture, so the later events of a touch that began on
            // the root keep coming here.
            true
        }

        // The ?. skips containers whose layout gives no LayoutTransition; where one is present,
        // size changes such as padding and the error text animate.
        requireView().findViewById<FrameLayout>(R.id.flAccountLogin).layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin).layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        requireView().findViewById<ConstraintLayout>(R.id.clInputPhone).layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)


        slideInTop(requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin)!!)
        // Each setup starts unticked, so LoginClickListener rejects a login until the user ticks
        // the box.
        requireView().findViewById<ImageView>(R.id.ivLoginCheck).isSelected = false

        // ADJUST_NOTHING stops the window from resizing for the keyboard; the panel moves itself
        // instead, through the bottom padding set in onGlobalLayout.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // 添加键盘弹出监听
        val window = activity.window
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Seeds the height baseline once the container is laid out; onGlobalLayout also seeds it
        // from the visible frame if it is still 0.
        requireView().findViewById<FrameLayout>(R.id.flAccountLogin).post {
            lastScreenHeight = requireView().findViewById<FrameLayout>(R.id.flAccountLogin).height
        }

        // 修改国家码
        requireView().findViewById<TextView>(R.id.tvNationCode).text = String.format(context?.getString(R.string.account_code_nation) ?: "", nationCode)

        // 设置中间的链接
        val weakActivity = WeakReference(activity)
        requireView().findViewById<TextView>(R.id.tvLoginNotice)!!.updateText(LoginSpanBuilder(this, weakActivity))


        // 电话号码输入变化时更新样式
        requireView().findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable == null)
                    return
                // Any edit clears the shown error and both red borders.
                showLoginError("")
                // Empty fields use 10sp normal text, filled ones 14sp bold.
                requireView().findViewById<EditText>(R.id.etPhone).textSize = if (editable.isNotEmpty()) 14f else 10f
                requireView().findViewById<EditText>(R.id.etPhone).setTypeface(null, if (editable.isNotEmpty()) Typeface.BOLD else Typeface.NORMAL)
                requireView().findViewById<ImageView>(R.id.ivPhoneClear).visibility = if (editable.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })

        // code下方文案变化
        requireView().findViewById<EditText>(R.id.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable == null)
                    return
                showLoginError("")
                val c = requireView().findViewById<EditText>(R.id.etCode).text?.toString() ?: ""
                // Login is enabled only while the code is non-empty; LoginClickListener checks the
                // phone later.
                requireView().findViewById<Button>(R.id.btnLogin).isEnabled = c.isNotEmpty()
                requireView().findViewById<EditText>(R.id.etCode).textSize = if (editable.isNotEmpty()) 14f else 10f
                requireView().findViewById<EditText>(R.id.etCode).setTypeface(null, if (editable.isNotEmpty()) Typeface.BOLD else Typeface.NORMAL)
            }
        })


        // Each listener keeps its own last-click time on its own view, so the 500 ms debounce
        // applies per control.
        requireView().findViewById<ImageView>(R.id.ivPhoneClear).setOnClickListener(ClearPhoneClickListener(500L, this))
        requireView().findViewById<TextView>(R.id.tvSendCode).setOnClickListener(SendCodeClickListener(500L, this))
        requireView().findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener(LoginClickListener(500L, this))
        requireView().findViewById<TextView>(R.id.tvNationCode).setOnClickListener(NationCodeClickListener(500L, this))
        // Both the checkbox and the notice text toggle the checkbox.
        DensityUtils.arrayOfViews(requireView().findViewById<ImageView>(R.id.ivLoginCheck)!!, requireView().findViewById<TextView>(R.id.tvLoginNotice)!!).forEach {
            it.setOnClickListener(CheckboxClickListener(500L, this))
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ivLoginClose).setOnClickListener(CloseClickListener(500L, this))


        // 屏蔽外部点击事件
        requireView().findViewById<FrameLayout>(R.id.flAccountLogin).setOnClickListener(ContainerClickListener(0))
        // Clickable containers consume the taps they receive, so only touches outside them reach
        // the root touch listener that dismisses.
        requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin).setOnClickListener(ContainerClickListener(1))
    }

    /**
     * 记录键盘高度，键盘收起时底部只保留导航栏高度的间距
     */
    private fun setKeyboardPadding(keyboardHeight: Int) {
        // Marks the keyboard hidden and stores the given height; the padding falls back to the
        // navigation bar height alone, or 0 if the bar is hidden.
        keyboardShown = false
        this.keyboardHeight = keyboardHeight

        val paddingSize = if (navBarShown) navBarHeight else 0
        dialog?.findViewById<FrameLayout>(R.id.flAccountLogin)?.setPadding(0, 0, 0 , paddingSize)
    }

    /**
     * 设置底部键盘高度和导航栏高度之和，以便避开键盘弹框内容被遮挡
     */
    private fun applyKeyboardPadding() {
        // Until a keyboard height is recorded, or after hideWithDelay resets it to 0, navigation
        // bar changes leave the padding as it is.
        if (keyboardHeight == 0)
            return
        val paddingSize = (if (navBarShown) navBarHeight else 0) + (if (keyboardShown) keyboardHeight else 0)
        dialog?.findViewById<FrameLayout>(R.id.flAccountLogin)?.setPadding(0, 0, 0 , paddingSize)
    }

    override fun onGlobalLayout() {
        val activity = activity ?: return
        val r = Rect()
        val activityRoot = activity.window.decorView
        activityRoot.getWindowVisibleDisplayFrame(r)
        // heightDiff is the visible frame height itself, not a difference; a showing keyboard or
        // navigation bar makes it smaller.
        val heightDiff = r.height()
        if (lastScreenHeight == 0) {
            lastScreenHeight = heightDiff
        } else {
            if (lastScreenHeight != heightDiff) {
                // 屏幕变化，记录变化距离
                val differ = lastScreenHeight - heightDiff
                // A shrink of 60 to 200 px counts as the navigation bar appearing, and a growth in
                // that range as the bar hiding; e.g. going from 2000 to 1880 px gives differ 120,
                // so navBarHeight becomes 120.
                if (differ < 60 || differ > 200) {
                    // 反向距离变化，不是导航键显示出现
                    val differ2 = heightDiff - lastScreenHeight
                    // Changes under 60 px in either direction match no branch and leave
                    // lastScreenHeight unchanged, so small changes build up against the old
                    // baseline.
                    if (differ2 < 60 || differ2 > 200) {
                        // A shrink over 200 px means the keyboard is showing; e.g. going from 2000
                        // to 1100 px gives a keyboard height of 900 px minus 28 dp in pixels, plus
                        // the navigation bar height if the bar is shown.
                        if (lastScreenHeight - heightDiff > 200) {
                            // 屏幕 key 高度变小超过200，可以看作软键盘显示了
                            keyboardShown = true
                            keyboardHeight = lastScreenHeight - heightDiff - DensityUtils.dpToPx(28f)
                            val paddingSize = keyboardHeight + (if (navBarShown) navBarHeight else 0)
                            dialog?.findViewById<FrameLayout>(R.id.flAccountLogin)?.setPadding(0, 0, 0 , paddingSize)
                            lastScreenHeight = heightDiff
                        } else if (heightDiff - lastScreenHeight > 200) {
                            // A growth over 200 px means the keyboard is closing, and that growth
                            // becomes the stored keyboard height.
                            setKeyboardPadding(heightDiff - lastScreenHeight)
                            lastScreenHeight = heightDiff
                        }
                    } else {
                        // The bar's height is still stored, but it is not added while navBarShown
                        // is false.
                        navBarShown = false
                        navBarHeight = heightDiff - lastScreenHeight
                        applyKeyboardPadding()
                        lastScreenHeight = heightDiff
                    }
                } else {
                    navBarShown = true
                    navBarHeight = lastScreenHeight - heightDiff
                    applyKeyboardPadding()
                    lastScreenHeight = heightDiff
                }
            }
        }
    }


    // 展现错误信息
    fun showLoginError(error: String) {
        // An empty message hides the error and restores both input borders; the text watchers call
        // this on every edit.
        if (error.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvLoginError).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clInputPhone).setBackgroundResource(R.drawable.account_shape_input_normal)
            requireView().findViewById<ConstraintLayout>(R.id.clInputCode).setBackgroundResource(R.drawable.account_shape_input_normal)
            return
        }
        requireView().findViewById<TextView>(R.id.tvLoginError).text = error
        requireView().findViewById<TextView>(R.id.tvLoginError).visibility = View.VISIBLE
        // 错误信息提到电话号码时标红电话输入框，否则标红验证码输入框
        val phoneError = error.contains(context?.getString(R.string.account_phone) ?: "")
        // Exactly one of the two inputs gets the error border.
        if (phoneError) {
            requireView().findViewById<ConstraintLayout>(R.id.clInputPhone).setBackgroundResource(R.drawable.account_shape_input_error)
            requireView().findViewById<ConstraintLayout>(R.id.clInputCode).setBackgroundResource(R.drawable.account_shape_input_normal)

        }
        if (!phoneError) {
            requireView().findViewById<ConstraintLayout>(R.id.clInputPhone).setBackgroundResource(R.drawable.account_shape_input_normal)
            requireView().findViewById<ConstraintLayout>(R.id.clInputCode).setBackgroundResource(R.drawable.account_shape_input_error)
        }

    }

    /**
     * 1001 is the request code NationCodeClickListener passes to selectNationCode; a null intent
     * or extras keeps the current code, while Bundle.getInt gives 0 for an absent "result" key.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1001 || resultCode != Activity.RESULT_OK) return
        nationCode = data?.extras?.getInt("result") ?: nationCode
        requireView().findViewById<TextView>(R.id.tvNationCode).text = String.format(context?.getString(R.string.account_code_nation) ?: "", nationCode)
    }

    /**
     * Reading the lazy timer here builds it if it was never used; cancelling stops ticks that
     * would otherwise call requireView after the view is gone.
     */
    override fun onDestroyView() {
        // 取消倒计时
        countDownTimer.cancel()
        onDismissCallback = null
        // Must match the addOnGlobalLayoutListener call in setupContent, or the activity's decor
        // view keeps calling onGlobalLayout on this fragment.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    /**
     * Hides the keyboard, resets the keyboard padding and sets lastScreenHeight to the container
     * height, then suspends for 200 ms before the caller continues.
     */
    suspend fun hideWithDelay() {
        requireView().findViewById<ConstraintLayout>(R.id.clAccountLogin).hideKeyboard()
        setKeyboardPadding(0)
        lastScreenHeight = requireView().findViewById<FrameLayout>(R.id.flAccountLogin).height
        delay(200L)
    }
}
