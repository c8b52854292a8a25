/*
 * Base dialog fragment that shows its content with a scale-and-fade animation over a dimmed
 * full-screen background, then fades both out before the real dismiss. getLayoutId supplies the
 * layout, which is kept across view recreations, and createContentView supplies the view that is
 * animated. The show step posted from onViewCreated and the HideRunnable posted from dismiss share
 * animationState, dismissing and animatorSet. Each step cancels the other's running animator, and
 * the state value stops the same step from starting twice. Before the layout inflater is built,
 * the cancel and dismiss listeners are swapped for wrappers that reference the fragment weakly.
 */
package com.dormelia.salad.core.arch

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.annotation.CallSuper
import androidx.annotation.FloatRange
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.crash.CrashReporter
import com.dormelia.salad.core.utils.DrawableProperties
import e.a.a.a.log.AppLog
import ui.common.DialogAnimListener
import ui.common.MaterialDialogAnimListener
import com.dormelia.salad.core.utils.DensityUtils
import com.dormelia.salad.core.R
import java.lang.ref.WeakReference

abstract class CoreMaterialDialogFragment : DialogFragment() {
    /**
     * These settings are read when an animation starts; durations are in milliseconds, and the
     * hide interpolator defaults to the same instance as the show one.
     */
    var showInterpolator: Interpolator = FastOutSlowInInterpolator()
    var showDuration = 300
    var hideInterpolator: Interpolator = showInterpolator
    var hideDuration = 200
    @FloatRange(from = 0.0, to = 1.0)
    var backgroundAlpha: Float = 0.3f
    /**
     * Created on first use and reused for the fragment's life; without a context the color is 0.
     * Only its alpha changes, from 0 up to backgroundAlpha * 255.
     */
    private val backgroundDrawable by lazy(LazyThreadSafetyMode.NONE) {
        val color = if (context != null) {
            ContextCompat.getColor(context!!, R.color.black)
        } else {
            0
        }
        return@lazy ColorDrawable(color)
    }
    private var contentInitialized = false
    private var contentView: View? = null
    private var cachedView: View? = null
    private var animatorSet: AnimatorSet? = null
    private var dismissing = false
    /**
     * 0 before any animation, 1 once a show has started, 2 once a hide has started.
     */
    internal var animationState = 0

    /**
     * Holds the fragment weakly, so a cancel that arrives after the fragment has been collected
     * does nothing.
     */
    class WeakCancelListener(dialogFragment: DialogFragment) : DialogInterface.OnCancelListener {
        private val dialogFragmentRef =
            WeakReference(dialogFragment)

        override fun onCancel(di: DialogInterface?) {
            if (di != null) {
                dialogFragmentRef.get()?.onCancel(di)
            }
        }
    }

    class WeakDismissListener(dialogFragment: DialogFragment) : DialogInterface.OnDismissListener {
        private val dialogFragmentRef = WeakReference(dialogFragment)

        override fun onDismiss(di: DialogInterface?) {
            if (di != null) {
                dialogFragmentRef.get()?.onDismiss(di)
            }
        }
    }

    /**
     * Turns off the window's own enter and exit animations so only this fragment's animators are
     * seen.
     */
    class NoAnimationDialog(context: Context, @StyleRes theme: Int) : Dialog(context, theme) {
        init {
            window?.setWindowAnimations(R.style.DialogNoAnimation)
        }
    }

    /**
     * Returns true for every event, so touches on the content are consumed there and never reach
     * the dimmed background.
     */
    object TouchConsumer : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun onViewReady(view: View, savedInstanceState: Bundle?)

    override fun getTheme(): Int {
        return R.style.Dialog_Transparent
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return NoAnimationDialog(requireContext(), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout kept from an earlier view is detached from its old parent before it is returned
        // again; a layout id of -1 skips inflation.
        val root = contentView
        if (root != null) {
            (root.parent as? ViewGroup)?.removeView(contentView)
        }
        if (root == null && getLayoutId() != -1) {
            contentView = inflater.inflate(getLayoutId(), container, false)
        }
        return contentView
    }

    @CallSuper
    override fun onDestroyView() {
        DensityUtils.releaseFragment(this)
        // The listeners are cleared before super.onDestroyView, so nothing the dialog does from
        // then on calls back into this fragment through them.
        dialog?.setOnCancelListener(null)
        dialog?.setOnDismissListener(null)
        super.onDestroyView()
        releaseContent()
    }

    protected open fun releaseContent() {
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Reflection replaces DialogFragment's private listener fields with the weak wrappers; if
        // a field is missing or inaccessible, the error is only logged and the default listeners
        // stay.
        try {
            val onCancelListenerField =
                DialogFragment::class.java.getDeclaredField("mOnCancelListener")
            onCancelListenerField.isAccessible = true
            onCancelListenerField.set(this, WeakCancelListener(this))

            val onDismissListenerField =
                DialogFragment::class.java.getDeclaredField("mOnDismissListener")
            onDismissListenerField.isAccessible = true
            onDismissListenerField.set(this, WeakDismissListener(this))
        } catch (e: Exception) {
            AppLog.error("CoreDialog", "fix leak", e)
        }
        return super.onGetLayoutInflater(savedInstanceState)
    }

    private fun getContentView(): View {
        // Built once by createContentView and cached, so the view prepared in onViewCreated is the
        // same one the animators target later.
        var view = cachedView
        if (view == null) {
            view = createContentView()
            cachedView = view
        }
        return view
    }

    abstract fun createContentView(): View

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.background = backgroundDrawable
        // Adds flags for a stable, full-screen, sticky immersive layout that hides the status and
        // navigation bars.
        view.systemUiVisibility =
            view.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The content starts fully shrunk and transparent and the background starts clear, so
        // nothing shows until the posted animation runs.
        getContentView().scaleX = 0F
        getContentView().scaleY = 0F
        getContentView().alpha = 0F
        backgroundDrawable.alpha = 0
        getContentView().setOnTouchListener(TouchConsumer)

        // Runs after layout. Clearing dismissing lets a later dismiss through, state 1 stops a
        // second start, and any running hide is cancelled. For the background alpha, 0.3 gives
        // (0.3 * 255).toInt() = 76.
        view.post {
            dismissing = false
            if (animationState == 1) {
                return@post
            }
            animatorSet?.cancel()
            animationState = 1

            val animScaleX = ObjectAnimator.ofFloat(getContentView(), View.SCALE_X, 1F)
            val animScaleY = ObjectAnimator.ofFloat(getContentView(), View.SCALE_Y, 1F)
            val animAlpha = ObjectAnimator.ofFloat(getContentView(), View.ALPHA, 1F)
            val animBgAlpha =
                ObjectAnimator.ofInt(
                    backgroundDrawable,
                    DrawableProperties.ALPHA,
                    (backgroundAlpha * 255).toInt()
                )
            animatorSet = AnimatorSet().apply {
                duration = showDuration.toLong()
                interpolator = showInterpolator
                playTogether(animScaleX, animScaleY, animAlpha, animBgAlpha)
                addListener(DialogAnimListener(this@CoreMaterialDialogFragment))
                start()
            }
        }

        // onViewReady runs only for the first view of this instance, since contentInitialized is
        // never cleared.
        if (!contentInitialized) {
            onViewReady(view, savedInstanceState)
            contentInitialized = true
        }
    }

    override fun dismiss() {
        // Once the hide action has run, further calls return at once until the next show clears
        // the flag.
        if (dismissing) {
            return
        }
        // With no content view there is nothing to animate, so the dialog is dismissed directly.
        val root = contentView
        if (root == null) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                AppLog.error("CoreMaterialDialogFragment", "dismiss exception", e)
            }
            return
        }
        // The hide is posted, so it runs after any show step already queued on the same view.
        root.post(HideRunnable())
    }

    inner class HideRunnable : Runnable {
        override fun run() {
            // State 2 means a hide has already started. A running show is cancelled, and the fade
            // starts from the current values; only alpha is faded, so the scale stays where it is.
            if (animationState == 2) {
                return
            }
            animatorSet?.cancel()
            animationState = 2

            val animAlpha = ObjectAnimator.ofFloat(getContentView(), View.ALPHA, 0F)
            val animBgAlpha = ObjectAnimator.ofInt(backgroundDrawable, DrawableProperties.ALPHA, 0)
            // Performs the real dismiss, logging and reporting any exception, and then sets
            // dismissing; it is handed to MaterialDialogAnimListener rather than called here.
            val action = {
                try {
                    super@CoreMaterialDialogFragment.dismiss()
                } catch (e: Exception) {
                    AppLog.error("CoreMaterialDialogFragment", "dismiss exception", e)
                    CrashReporter.reportException(e)
                }
                dismissing = true
            }
            animatorSet = AnimatorSet().apply {
                duration = hideDuration.toLong()
                interpolator = hideInterpolator
                playTogether(animAlpha, animBgAlpha)
                addListener(MaterialDialogAnimListener(this@CoreMaterialDialogFragment, action))
                start()
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // commitAllowingStateLoss lets the dialog be shown after state is saved without
            // throwing; an IllegalStateException is logged and reported instead of propagating.
            manager.beginTransaction().apply {
                add(this@CoreMaterialDialogFragment, tag)
                commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            AppLog.debug("CoreAlertDialogFragment", "DialogFragment show error")
            CrashReporter.reportException(e)
        }
    }
}
