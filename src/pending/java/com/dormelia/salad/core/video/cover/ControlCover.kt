/*
 * Works as an overlay on a player view. It turns player event codes into a loading callback, the
 * selected flag of the play/pause icon and a fading control layer, and passes progress on to
 * listeners. Tapping the icon or the cover runs dealPlayClick: after an error it replays from
 * position 0, otherwise it resumes (once it has audio focus) or pauses, depending on the icon's
 * selected flag. The event callbacks, the click path and the lifecycle handler all share the
 * selected flag, hasError and timerUpdateEnabled. g must run before anything touches mStateIcon or
 * mRoot, and c undoes g's registration and clears every callback.
 */
package com.dormelia.salad.core.video.cover

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

import com.dormelia.salad.core.R
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.exceptions.PlayErrorException
import com.kk.taurus.playerbase.widget.BaseVideoView

import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import e.m.b.b.p0
import e.r.a.a.c.a_2
import e.r.a.a.g.d
import e.r.a.a.i.b
import e.r.a.a.i.j
import e.r.a.a.m.c

import java.util.Arrays

/**
 * 视频播放器控制组件
 * 功能：播放/暂停/重播、音频焦点管理、进度回调、状态监听
 */
class ControlCover(
    context: ComponentActivity,
    private val audioChange: AudioManager.OnAudioFocusChangeListener,
) : b(context), d, c, LifecycleEventObserver {

    /**
     * Kept for three uses: its lifecycle for focus cleanup, its application context to get the
     * AudioManager, and its class name in error reports.
     */
    private val activity = context

    companion object {
        private const val MSG_AUTO_HIDE = 101
        /**
         * A delay of 0 means the hide message is handled on the next main-looper turn, so the
         * controls fade out right after a resume or replay succeeds.
         */
        private const val HIDE_DELAY_TIME = 0L
        private const val ANIM_DURATION = 300L
        /**
         * ThrottleClickListener drops any click that comes within 500 ms of the last accepted one.
         */
        private const val THROTTLE_INTERVAL = 500L
    }

    // 核心视图组件
    private lateinit var mStateIcon: ImageView
    /**
     * setControlVisible animates mRoot's alpha, but it reads mStateIcon's visibility as the
     * current shown or hidden state.
     */
    private lateinit var mRoot: RelativeLayout
    var videoView: BaseVideoView? = null

    /**
     * Receives (currentPosition, duration). It is reset to (0, 0) on event -99001. c sets this and
     * every callback below to null.
     */
    var onProgressListener: ((Int, Int) -> Unit)? = null
    var onPlayCallback: (() -> Unit)? = null
    var onPauseCallback: (() -> Unit)? = null
    var onShowCallback: (() -> Unit)? = null
    var onHideCallback: (() -> Unit)? = null
    var onTapCallback: (() -> Unit)? = null
    var loadingListener: ((Boolean) -> Unit)? = null

    // 状态控制
    private var timerUpdateEnabled = true
    /**
     * Set on event -99016 and cleared only by a successful replay in dealPlayClick. While it is
     * true, auto-hide and the ON_PAUSE handling do nothing.
     */
    private var hasError = false

    // 自动隐藏控制
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so the hide animation starts on the UI thread whoever posted
        // the message.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_AUTO_HIDE) {
                if (!hasError) setControlVisible(false)
            }
        }
    }

    // 事件监听
    private val eventListener = object : j.a_2 {
        // Any value that is not a Boolean counts as false, so a non-Boolean "complete_show" hides
        // the controls.
        override fun a(key: String, value: Any) {
            when (key) {
                "timer_update_enable" -> timerUpdateEnabled = (value as? Boolean) ?: false
                "complete_show" -> setControlVisible((value as? Boolean) ?: false)
            }
        }

        // Only two of these keys are handled in a. The other three are delivered but ignored.
        override fun b(): Array<String> = arrayOf(
            "complete_show", "timer_update_enable",
            "data_source", "isLandscape", "controller_top_enable"
        )
    }

    // 播放器事件回调
    override fun a(code: Int, bundle: Bundle?) {
        // Dispatches on player event codes. -99001 shows loading, resets progress to 0/0, hides
        // the controls and republishes the bundle's "serializable_data" under "data_source".
        when (code) {
            -99001 -> {
                notifyLoading(true)
                onProgressListener?.invoke(0, 0)
                setControlVisible(false)
                i().a("data_source", bundle?.getSerializable("serializable_data") as a_2?)
            }

            -99013, -99050, -99010 -> notifyLoading(true)
            -99014, -99015 -> {
                // Turns progress back on here, since a "timer_update_enable" of false may have
                // muted it.
                timerUpdateEnabled = true
                notifyLoading(false)
            }

            -99011, -99007, -99052 -> notifyLoading(false)
            -99031 -> {
                // A null bundle gives a null state, and null != 3, so the icon becomes selected.
                // State 3 leaves it unselected; state 4 selects it and shows the controls.
                val state = bundle?.getInt("int_data")
                mStateIcon.isSelected = state != 3
                if (state == 4) {
                    mStateIcon.isSelected = true
                    setControlVisible(true)
                }
            }

            -99016 -> {
                mStateIcon.isSelected = true
                // Marks the error so the next click replays instead of toggling, and keeps the
                // controls on screen.
                hasError = true
                setControlVisible(true)
            }
        }
    }

    /**
     * Every error is logged and reported first. If the cause message contains "403", the error UI
     * waits until the config request calls back, and it is shown only when that result is null.
     */
    override fun b(code: Int, bundle: Bundle?) {
        AppLog.log("dev", "播放出错： code->" + code + "  bundle->" + bundle)
        CrashReporter.report(PlayErrorException("${activity.javaClass.simpleName} Video play error === code:" + code + "  bundle:" + bundle))
        bundle?.getString("causeMessage")?.let { message ->
            if (message.contains("403")) {
                OperationConfigModel.getInstance().requestConfig(true, true) {
                    if (null == it) {
                        mStateIcon.isSelected = true
                        p0.Q()
                        try {
                            p0.Q()
                            p0.u0(p0.c_3.view.context.resources.getText(R.string.core_play_error))
                        } catch (e: Resources.NotFoundException) {
                            // Fallback when the string resource is missing: shows the resource id
                            // number as text.
                            p0.u0(R.string.core_play_error.toString())
                        }
                        notifyLoading(false)
                    }
                }
                // Skips the immediate error display below. When the config result is non-null,
                // this method leaves the icon and loading state unchanged.
                return
            }
        }

        // Selecting the icon makes the next click take the resume path.
        mStateIcon.isSelected = true
        p0.Q()
        try {
            p0.Q()
            p0.u0(p0.c_3.view.context.resources.getText(R.string.core_play_error))
        } catch (e: Resources.NotFoundException) {
            p0.u0(R.string.core_play_error.toString())
        }
        notifyLoading(false)
    }

    /**
     * Inflated without a parent; the returned view becomes this cover's content.
     */
    override fun m(context: Context?): View = View.inflate(context, R.layout.core_control_cover, null)

    override fun g() {
        // Assigns the lateinit views. Every other method that uses them depends on this having
        // run.
        mStateIcon = e_4.findViewById(R.id.start)
        mRoot = e_4.findViewById(R.id.rlRoot)
        mStateIcon.setOnClickListener(ThrottleClickListener(THROTTLE_INTERVAL, this))
        // 注册组数据监听，并立即回调已存在的匹配键值
        val groupValue = i()
        // Guards against registering twice if g runs again.
        if (!groupValue.c.contains(eventListener)) {
            groupValue.c.add(eventListener)
            val keys = eventListener.b()
            // binarySearch needs a sorted array. Without the sort, lookups could miss keys that
            // are in the list.
            Arrays.sort(keys)
            groupValue.b[eventListener] = keys
            // Replays values already stored, so a "complete_show" of true set before registration
            // shows the controls at once.
            for (key in groupValue.a.keys) {
                val filterKeys = groupValue.b[eventListener]
                if (filterKeys != null && filterKeys.isNotEmpty() && Arrays.binarySearch(filterKeys, key) >= 0) {
                    eventListener.a(key, groupValue.a[key])
                }
            }
        }
    }

    /**
     * Undoes g's registration in both collections and drops any pending hide message, so no
     * callbacks reach a detached cover.
     */
    override fun c() {
        val groupValue = i()
        groupValue.b.remove(eventListener)
        groupValue.c.remove(eventListener)
        cancelAutoHide()
        onProgressListener = null
        onPlayCallback = null
        onPauseCallback = null
        onShowCallback = null
        onHideCallback = null
        onTapCallback = null
        loadingListener = null
    }

    override fun j(): Int = 33

    /**
     * Progress is suppressed while timerUpdateEnabled is false; bufferPercent is never used.
     */
    override fun h(currentPosition: Int, duration: Int, bufferPercent: Int) {
        if (!timerUpdateEnabled) return
        onProgressListener?.invoke(currentPosition, duration)
    }

    override fun k() {
        onPlayCallback?.invoke()
        val stateGetter = e()
        if (stateGetter != null) {
            val state = stateGetter.state
            // 仅在播放器处于有效播放状态时同步缓冲状态
            if (!(state == -2 || state == -1 || state == 0 || state == 1 || state == 5)) {
                notifyLoading(stateGetter.a())
            }
        }
    }

    override fun l() {
        onPauseCallback?.invoke()
        // A pending auto-hide is cancelled so the controls stay visible while paused.
        cancelAutoHide()
    }

    override fun onSingleTapConfirmed(event: MotionEvent?) {
        onTapCallback?.invoke()
        // A confirmed single tap on the cover behaves like a click on the icon, except that the
        // throttle does not apply.
        dealPlayClick()
    }

    override fun onDown(event: MotionEvent?) = Unit
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, dx: Float, dy: Float) = Unit
    override fun onLongPress(event: MotionEvent?) = Unit
    override fun onDoubleTap(event: MotionEvent?) = Unit
    override fun onEndGesture() = Unit

    /**
     * 处理播放/暂停点击事件
     */
    fun dealPlayClick() {
        // The controls are shown before any branch runs, so the icon is visible whatever happens
        // next.
        cancelAutoHide()
        setControlVisible(true)

        // If audio focus is granted, this branch replays from 0, clears the error, schedules a
        // hide and returns without flipping the icon. If focus is denied or there is no
        // AudioManager, it falls through to the normal toggle.
        if (hasError) {
            activity.lifecycle
            val audioManager = ContextCompat.getSystemService(activity.applicationContext, AudioManager::class.java)
            audioManager?.let {
                val audioAttributes = AudioAttributesCompat.Builder().apply {
                    setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                }.build()

                val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(audioChange)
                    .build()

                if (AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    videoView?.rePlay(0)
                    hasError = false
                    // Focus is abandoned when the activity is destroyed, using the same request
                    // object that gained it.
                    activity.lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                ContextCompat.getSystemService(activity.applicationContext, AudioManager::class.java)?.let { am ->
                                    AudioManagerCompat.abandonAudioFocusRequest(am, request)
                                }
                            }
                        }
                    })
                    cancelAutoHide()
                    handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, HIDE_DELAY_TIME)
                    return
                } else {
                    // A denied request is abandoned at once so it does not stay pending.
                    AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
                }
            }
        }

        // A selected icon leads to resume here, an unselected one to pause.
        val isPlaying = mStateIcon.isSelected
        if (isPlaying) {
            val lifecycle = activity.lifecycle
            val audioManager = ContextCompat.getSystemService(activity.applicationContext, AudioManager::class.java)
            audioManager?.let {
                val audioAttributes = AudioAttributesCompat.Builder().apply {
                    setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                }.build()

                val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(audioChange)
                    .build()

                if (AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    videoView?.resume()
                    cancelAutoHide()
                    handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, HIDE_DELAY_TIME)

                    lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                ContextCompat.getSystemService(activity.applicationContext, AudioManager::class.java)?.let {
                                    AudioManagerCompat.abandonAudioFocusRequest(it, request)
                                }
                            }
                        }
                    })
                } else {
                    AudioManagerCompat.abandonAudioFocusRequest(audioManager, request)
                }
            }
        } else {
            videoView?.pause()
        }
        // Flips the flag so the next click takes the other branch.
        mStateIcon.isSelected = !isPlaying
    }

    /**
     * 取消自动隐藏控制栏
     */
    fun cancelAutoHide() {
        handler.removeMessages(MSG_AUTO_HIDE)
    }

    /**
     * 通知加载状态变化
     */
    fun notifyLoading(isLoading: Boolean) {
        loadingListener?.invoke(isLoading)
    }

    /**
     * 控制控制栏显示/隐藏及动画
     */
    fun setControlVisible(visible: Boolean) {
        // Returns early when already in the requested state. During a fade-out the icon stays
        // VISIBLE until the animation ends, so a show request in that window does nothing and
        // fires no callback.
        if ((mStateIcon.visibility == View.VISIBLE) == visible) return
        if (visible) {
            onShowCallback?.invoke()
            ObjectAnimator.ofFloat(mRoot, View.ALPHA, 0f, 1f)
                .setDuration(ANIM_DURATION)
                .apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // Making the icon visible at the start of the animation lets it fade
                            // in with mRoot.
                            mStateIcon.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) = Unit
                        override fun onAnimationCancel(animation: Animator) = Unit
                        override fun onAnimationRepeat(animation: Animator) = Unit
                    })
                    start()
                }
        } else {
            onHideCallback?.invoke()
            ObjectAnimator.ofFloat(mRoot, View.ALPHA, 1f, 0f)
                .setDuration(ANIM_DURATION)
                .apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // The icon is hidden only when the fade ends, so it fades out visibly
                            // first.
                            mStateIcon.visibility = View.GONE
                        }

                        override fun onAnimationStart(animation: Animator) = Unit
                        override fun onAnimationCancel(animation: Animator) = Unit
                        override fun onAnimationRepeat(animation: Animator) = Unit
                    })
                    start()
                }
        }
    }

    /**
     * 生命周期状态变化处理
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                videoView?.apply {
                    cancelAutoHide()
                    // 4 为暂停状态
                    if (state == 4) setControlVisible(true)
                    // This runs after the state-4 check, so a view that reports isPlaying ends up
                    // with its controls hidden.
                    if (isPlaying) setControlVisible(false)
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                // While an error is showing, backgrounding leaves the controls and player
                // untouched.
                if (hasError) return
                cancelAutoHide()
                videoView?.pause()
                setControlVisible(true)
            }

            // Playback is stopped when the owning lifecycle is destroyed.
            Lifecycle.Event.ON_DESTROY -> videoView?.stopPlayback()
            else -> Unit
        }
    }

    /**
     * 通用防抖点击监听器（防重复点击）
     */
    private class ThrottleClickListener(
        interval: Long,
        private val cover: ControlCover,
    ) : View.OnClickListener {
        /**
         * The last accepted click time is stored in the view's tag, so the throttle applies per
         * view. The first click always passes because the tag starts out null.
         */
        override fun onClick(v: View) {
            val lastClickTime = v.getTag(R.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            // For example, a click at t=1000 after one at t=700 is ignored, because 300 is not
            // more than 500.
            if (lastClickTime == null || currentTime - lastClickTime > THROTTLE_INTERVAL) {
                v.setTag(R.id.last_click_time, currentTime)
                (v as ImageView).apply {
                    cover.dealPlayClick()
                }
            }
        }
    }
}
