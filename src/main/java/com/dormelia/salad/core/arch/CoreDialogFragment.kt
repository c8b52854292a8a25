/*
 * Base dialog fragment that inflates its layout once, keeps the view whenever the view is created
 * again, and sets full-screen immersive flags on it at creation and on every resume. setupContent
 * runs only on the first onViewCreated. onStart sets the window dim from getDimAmount, and
 * onDestroyView clears the dialog listeners and then calls onReleaseResources. Before the inflater
 * is built, reflection swaps DialogFragment's private cancel and dismiss listeners for wrappers
 * that hold the fragment weakly. It also offers slide animations, a click helper that drops repeat
 * clicks, and a show that commits even after state is saved.
 */
package com.dormelia.salad.core.arch

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.dormelia.salad.core.R
import ui.common.AnimateInRunnable
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.utils.DensityUtils
import java.lang.ref.WeakReference

abstract class CoreDialogFragment : DialogFragment() {

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**
     * Kept for the fragment's whole life and handed out again by every onCreateView.
     */
    protected var contentView: View? = null
    private var contentInitialized = false

    protected abstract fun setupContent(view: View, savedInstanceState: Bundle?)

    override fun getTheme(): Int {
        return R.style.Dialog_Default
    }

    internal val showAnimDuration = 300L
    /**
     * The default for getAnimDuration, which sets the length of both slide helpers.
     */
    @JvmField
    protected val animDuration = 300L

    protected fun bottomIn(target: View, onEnd: (() -> Unit)? = null) {
        target.post(AnimateInRunnable(this@CoreDialogFragment, target, onEnd))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Makes the window background transparent; ColorDrawable(0) is also fully transparent when
        // there is no context.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(context?.let { ContextCompat.getColor(it, R.color.transparent) } ?: 0))
        // Detached from its old parent before reuse, because a view can have only one parent.
        if (contentView != null) {
            val parent = contentView?.parent as? ViewGroup
            parent?.removeView(contentView)
        } else {
            contentView = inflater.inflate(getLayoutResId(), container, false)
        }
        contentView?.let {
            it.systemUiVisibility = it.systemUiVisibility or (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    )
        }
        return contentView
    }

    /**
     * Applied to the window in onStart.
     */
    open protected fun getDimAmount() = 0.2f

    override fun onResume() {
        super.onResume()
        // Set again on each resume, with the same flags as in onCreateView.
        contentView?.let {
            it.systemUiVisibility = it.systemUiVisibility or (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    )
        }
    }

    @CallSuper
    override fun onDestroyView() {
        DensityUtils.onFragmentViewDestroyed(this)
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
        super.onDestroyView()
        // Runs after super, so the view is already destroyed when subclasses release resources.
        onReleaseResources()
    }

    open fun onReleaseResources() {

    }

    // 状态已保存时也允许提交，提交失败的异常交给崩溃上报
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@CoreDialogFragment, tag)
                commitAllowingStateLoss()
            }
        } catch (t: IllegalStateException) {
            // Only IllegalStateException is caught; the dialog is then not shown, and other
            // exceptions propagate.
            CrashReporter.reportException(t)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guarded so that setupContent runs once per instance, even when the view is created
        // again.
        if (!contentInitialized) {
            setupContent(view, savedInstanceState)
        }
        contentInitialized = true
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The attributes are copied, changed and assigned back, because the window applies new
            // values only on assignment.
            val params = attributes
            params.dimAmount = getDimAmount()
            attributes = params
        }
    }

    protected open fun getAnimDuration() = animDuration

    /** Click handler that drops clicks within 500 ms of the last one on the same view (tag last_click_time). */
    protected fun View.safeClick(block: (View) -> Unit) {
        setOnClickListener { v ->
            val last = v.getTag(R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            // With a last click at 1000 ms, a click at 1400 ms (400 apart) is dropped and does not
            // move the tag, while one at 1600 ms (600 apart) runs and stores 1600.
            if (last == null || now - last > 500) {
                v.setTag(R.id.last_click_time, now)
                block(v)
            }
        }
    }

    // slideOutTop 的反向：从下方自身高度处移入到原位。
    protected fun slideInTop(target: View) {
        target.post {
            // Posted so that height is measured; the view starts one full height below its place
            // and slides up to zero.
            target.translationY = target.height.toFloat()
            target.animate()
                .translationY(0f)
                .setDuration(getAnimDuration())
                .setInterpolator(FastOutSlowInInterpolator())
                .start()
        }
    }

    // 将View向下平移自身高度后移出，动画在post之后异步执行。
    protected fun slideOutTop(target: View, onEnd: (() -> Unit)? = null) {
        target.post {
            target.animate()
                .translationY(target.height.toFloat())
                .setDuration(getAnimDuration())
                .setInterpolator(FastOutSlowInInterpolator())
                .withEndAction {
                    // Runs once the animation ends; the view stays translated off its place.
                    onEnd?.invoke()
                }
                .start()
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // 用弱引用的监听器替换DialogFragment自带的监听器，避免内存泄漏
        try {
            // The field names must match DialogFragment's private fields; if a lookup fails, the
            // error is logged and the default listeners stay.
            val cancelListener = DialogFragment::class.java.getDeclaredField("mOnCancelListener")
            cancelListener.isAccessible = true
            cancelListener.set(this, WeakCancelListener(this))

            val dismissListener = DialogFragment::class.java.getDeclaredField("mOnDismissListener")
            dismissListener.isAccessible = true
            dismissListener.set(this, WeakDismissListener(this))
        } catch (e: Exception) {
            AppLog.error("CoreDialog", "fix leak", e)
        }

        // The fields are replaced before super, since super builds the dialog that receives these
        // listeners.
        return super.onGetLayoutInflater(savedInstanceState)
    }

    /** A view of the content, looked up by id. */
    fun findCachedViewById(id: Int): View? = contentView?.findViewById(id)

    /**
     * Forwards the event to the fragment only while it is still reachable; after it has been
     * collected, and for a null dialog, the event is dropped.
     */
    class WeakCancelListener(dialog: DialogFragment) : DialogInterface.OnCancelListener {
        private val fragmentRef = WeakReference(dialog)
        override fun onCancel(dialog: DialogInterface?) {
            dialog?.let { fragmentRef.get()?.onCancel(dialog) }
        }
    }

    class WeakDismissListener(dialog: DialogFragment) : DialogInterface.OnDismissListener {
        private val fragmentRef = WeakReference(dialog)
        override fun onDismiss(dialog: DialogInterface?) {
            dialog?.let { fragmentRef.get()?.onDismiss(dialog) }
        }
    }
}
