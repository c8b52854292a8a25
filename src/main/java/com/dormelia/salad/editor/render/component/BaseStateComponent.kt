/*
 * Base class for editor UI components that move between UIState entries and animate their views.
 * Subclasses get shared view models and the editor activity through lateinit fields, which must be
 * assigned before popState, pushState or observe2 run. State changes go through StateViewModel's
 * stack. The view helpers give fades, slides and debounced clicks. Result launchers are registered
 * under unique keys taken from a process-wide counter, and the lifecycle callbacks are empty
 * hooks.
 */
package com.dormelia.salad.editor.render.component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.dormelia.salad.editor.crop.CropViewModel
import com.dormelia.salad.editor.music.MusicViewModel
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import com.dormelia.salad.editor.render.preview.PreviewViewModel
import com.dormelia.salad.editor.render.preview.StateViewModel
import app.codec.MoviePlanManager
import app.editor.preview.DefaultMode
import app.editor.preview.UIState
import com.dormelia.salad.core.utils.DensityUtils
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseStateComponent(@JvmField val activityResultRegistry: ActivityResultRegistry) : DefaultLifecycleObserver {

    lateinit var previewViewModel: PreviewViewModel

    lateinit var stateViewModel: StateViewModel

    lateinit var musicViewModel: MusicViewModel

    lateinit var cropViewModel: CropViewModel

    lateinit var activity: PreviewEditorActivity

    @JvmField
    var currentState: UIState? = null

    @JvmField
    var stateArgs: Bundle = Bundle()

    /**
     * Hook lambdas run with the editor activity as receiver; each default does nothing.
     */
    open val onBindAction: PreviewEditorActivity.() -> Unit = {}

    open val onUnbindAction: PreviewEditorActivity.() -> Unit = {}

    open val onResumeAction: PreviewEditorActivity.() -> Unit = {}

    open val onHideAction: PreviewEditorActivity.() -> Unit = {}

    fun getConfig(): MoviePlanManager {
        return MoviePlanManager.instance
    }

    /**
     * 弹出最上层的状态，回到上一个状态（栈顶为 DefaultMode 时不处理）
     */
    fun popState() {
        val viewModel = stateViewModel
        // check throws IllegalStateException off the main thread, because the stack is read and
        // changed with no locking.
        check(Thread.currentThread() == Looper.getMainLooper().thread) { "Must call this method in MainThread" }
        if (viewModel.stateStack.isEmpty()) {
            return
        }
        val statePair = viewModel.stateStack.peek()
        // A DefaultMode entry on top is the base state and is never popped here.
        if (statePair?.curState == DefaultMode) {
            return
        }
        viewModel.stateStack.pop()
        //修正顺序
        val preState = viewModel.stateStack.peek()!!
        // The uncovered entry's preState is set to the view model's current state before it is
        // posted, so observers see which state is being left.
        preState.preState = viewModel.currentState
        viewModel.postState(preState)
    }

    fun pushState(state: UIState, args: Bundle?) {
        // args may be null and is passed through unchanged.
        stateViewModel.switchState(state, args)
    }

    //view 的动画操作
    fun View.hide() {
        visibility = View.INVISIBLE
    }

    fun View.show() {
        visibility = View.VISIBLE
    }

    fun View.fadeShow() {
        // The view is made visible as the fade starts; alpha is not reset first, so it fades from
        // its current value.
        animate().alpha(1f).setDuration(300).withStartAction { show() }.start()
    }

    fun View.fadeHide() {
        // INVISIBLE keeps the view's layout space; it is set only after the fade ends.
        animate().alpha(0f).setDuration(300).withEndAction { hide() }.start()
    }

    fun animateIn(view: View?) {
        if (view != null) {
            view.alpha = 0f
            // Starts fully transparent and translationOffset pixels (96dp) below its resting
            // place, then slides up to 0.
            view.translationY = translationOffset
            view.animate().setDuration(300).alpha(1f).translationY(0f).withStartAction { view.show() }.start()
        }
    }

    /** Slides [view] down out of sight over 300 ms, then runs [onEnd]. */
    fun bottomOut(view: View?, onEnd: () -> Unit = {}) {
        view ?: return
        // onEnd runs after the view is hidden; if view is null, onEnd never runs.
        view.animate().setDuration(300).alpha(0f).translationY(translationOffset)
            .withEndAction {
                view.hide()
                onEnd()
            }.start()
    }

    /** Slides [view] up into sight (the way back from [bottomOut]). */
    fun bottomIn(view: View?) = animateIn(view)

    /** A click that ignores a repeat within 500 ms. */
    fun View.click(action: (View) -> Unit) {
        setOnClickListener {
            // The tag holds the time of the last accepted click on this view. With clicks at 1000,
            // 1400 and 1501 ms, the 1400 click is dropped. The 1501 click runs, because the stored
            // time is still 1000.
            val last = it.getTag(com.dormelia.salad.core.R.id.last_click_time) as? Long
            val now = System.currentTimeMillis()
            if (last == null || now - last > 500L) {
                it.setTag(com.dormelia.salad.core.R.id.last_click_time, now)
                action(it)
            }
        }
    }

    /** Observes [data] for as long as the editor lives. */
    fun <T> observe2(data: LiveData<T>, observer: (T) -> Unit) {
        // Tied to the activity's lifecycle, so LiveData removes the observer when the activity is
        // destroyed.
        data.observe(activity) { observer(it) }
    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    // 每次注册使用新的 key，只有 RESULT_OK 时才回调结果
    fun registerResultLauncher(onResult: (Intent?) -> Unit): ActivityResultLauncher<Intent> {
        // Each call takes a new key such as salad_launch_key_0, then salad_launch_key_1. Results
        // other than RESULT_OK, such as a cancel, never reach onResult.
        return activityResultRegistry.register(
            KEY_LAUNCH_PREFIX + sRequestCounter.getAndIncrement(), ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                onResult(it.data)
            }
        }
    }

    companion object {
        private val KEY_LAUNCH_PREFIX = "salad_launch_key_"

        @JvmField
        val translationOffset = DensityUtils.dp2px(96f)

        @JvmField
        val sRequestCounter = AtomicInteger()
    }
}
