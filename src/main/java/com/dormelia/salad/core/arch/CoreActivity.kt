/*
 * Base activity that makes the window full-screen with hidden navigation, then runs initViews,
 * initData and observeVipInfo in that order during onCreate. It may also open UpdateDialog when
 * the current operation config asks for an update. It listens to global layout on the content
 * frame to notice cutout changes, but only after a posted task has stored the first cutout state
 * and set layoutMeasured. Starting and finishing screens use slide transitions, and launch errors
 * are reported rather than thrown. onResume stamps startTime, and onPause reports the elapsed time
 * when shouldReportPageCost is true; both pause and destroy stop a toast marked as showing.
 */
package com.dormelia.salad.core.arch

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import com.dormelia.salad.core.R
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.dialog.UpdateDialog
import com.dormelia.salad.core.modle.VipInfo
import app.net.api.ConfigManager
import app.crash.CrashReporter
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.utils.CutoutUtils
import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.utils.DensityUtils
import com.hjq.toast.ToastUtils
import com.hjq.toast.ToastStrategy

/**
 * With the default of -1, onCreate skips setContentView, so the subclass must build its own
 * content.
 */
abstract class CoreActivity @JvmOverloads constructor(@LayoutRes val layoutResId: Int = -1) :
    AppCompatActivity(),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Held here so onDestroy can dismiss it; replace it only through setLoadingDialog, which
     * dismisses the previous dialog first.
     */
    internal var loadingDialog: SaladLoadingDialog? = null

    var contentLayout: FrameLayout? = null
    /**
     * Stays false until the task posted in onCreate runs, and onGlobalLayout ignores every
     * callback before then, so the first comparison starts from a recorded state.
     */
    var layoutMeasured = false
    var hasCutout = false

    val activityName: String by lazy { javaClass.simpleName }

    /**
     * Set when the object is built and again on every onResume; onPause subtracts it, so the
     * reported cost covers the time since the latest resume.
     */
    var startTime: Long = System.currentTimeMillis()

    /**
     * 是否应该在页面“resume”的时候刷新Config.
     */
    open fun shouldResetOnResume() = false

    /**
     * Returning true stops onCreate from opening UpdateDialog.
     */
    open fun isUpdateCheckSkipped() = false

    /**
     * 上报页面时长时使用的页面名称。
     */
    open fun getPageName(): String {
        // Sent as the "page" value of the page-cost event; subclasses that report cost should
        // override it.
        return ""
    }

    override fun finish() {
        super.finish()
        // The close animation is set after super.finish so that it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_finish, R.anim.slide_out_finish)
    }

    /**
     * 是否应该上报页面时长。
     */
    open fun shouldReportPageCost(): Boolean = false

    /**
     * 初始化View
     */
    protected open fun initViews() { }

    /**
     * 初始化数据
     */
    protected open fun initData() { }

    @CallSuper
    protected open fun observeVipInfo() {
        // When vipInfo is null, observeData subscribes to nothing and onVipInfoChanged is never
        // called.
        ConfigManager.getInstance().vipInfo.observeData(::onVipInfoChanged)
    }

    protected open fun onVipInfoChanged(vipInfo: VipInfo?) {
    }

    // LiveData为空时不订阅，返回null
    fun <T> LiveData<T>?.observeData(block: (T) -> Unit): Unit? {
        // The observer is bound to this activity as lifecycle owner, so callbacks stop once it is
        // destroyed.
        return this?.observe(this@CoreActivity, LiveDataObserverAdapter(block))
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 不是任务栈的根Activity且由桌面图标启动时，直接关闭
        if (!isTaskRoot && intent != null) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                // Returning here skips setContentView and every init hook, so subclasses never set
                // up a screen that is already closing.
                return
            }
        }

        if (layoutResId > 0) {
            setContentView(layoutResId)
        }
        // 隐藏虚拟按键
        window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        // Runs on each insets dispatch and passes the cutout safe insets in pixels, or four zeros
        // when there is no cutout, then returns the insets with system window insets consumed.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            insets.displayCutout?.let {
                onSafeInsetsChanged(
                    left = it.safeInsetLeft,
                    top = it.safeInsetTop,
                    right = it.safeInsetRight,
                    bottom = it.safeInsetBottom
                )
            } ?: onSafeInsetsChanged(0, 0, 0, 0)

            insets.consumeSystemWindowInsets()
        }

        contentLayout = findViewById(android.R.id.content)
        // Posted so cutout detection runs after the content view is attached; from then on
        // onGlobalLayout compares against hasCutout.
        contentLayout?.post {
            hasCutout = CutoutUtils.hasCutout(this)
            layoutMeasured = true
        }
        // Removed again in onDestroy.
        contentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(this)

        // This order lets initData rely on views and lets onVipInfoChanged rely on both views and
        // data.
        initViews()
        initData()
        observeVipInfo()

        if (!isUpdateCheckSkipped()) {
            // Reads only the current value without observing it, so if the config has not loaded
            // yet no update dialog opens.
            OperationConfigModel.instance.configData.value?.let {
                if (it.updateConfig?.isUpdate == true) {
                    val url = it.updateConfig?.url!!
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    val intent = Intent(this, UpdateDialog::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    // Runs after the startActivity override has set the slide animation and
                    // replaces it, so the update dialog appears with no transition.
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    /**
     * Called for every insets dispatch, not only when the values change.
     */
    protected open fun onSafeInsetsChanged(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
    }

    /**
     * Called only from onGlobalLayout, and only when the cutout state flips.
     */
    protected open fun onCutoutStateChanged() {

    }

    /**
     * Applied again on every focus change, adding immersive and layout-stable flags to the ones
     * set in onCreate.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // 隐藏虚拟按键
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun onDestroy() {
        // Locked on the ToastUtils class; the strategy is cast to ToastStrategy to reach its
        // showing flag, which is cleared before message 3 is sent to its handler.
        synchronized(ToastUtils::class.java) {
            ToastUtils.checkToastState()
            val handler = ToastUtils.strategy as ToastStrategy
            if (handler.showing) {
                handler.showing = false
                handler.sendEmptyMessage(3)
            }
        }
        loadingDialog?.dismiss()
        // Cleared so the destroyed activity keeps no dialog reference.
        loadingDialog = null

        AppLog.debug(activityName, "onDestroy")
        DensityUtils.onActivityDestroyed(this)

        // Removes the listener added in onCreate.
        contentLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up button is treated as back and reported as handled.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * For example, with hasCutout false and CutoutUtils now reporting true, the field becomes true
     * and onCutoutStateChanged runs once; later layouts that still report true do nothing.
     */
    override fun onGlobalLayout() {
        if (!layoutMeasured) return
        if (hasCutout != CutoutUtils.hasCutout(this)) {
            hasCutout = CutoutUtils.hasCutout(this)
            onCutoutStateChanged()
        }
    }

    override fun onPause() {
        synchronized(ToastUtils::class.java) {
            ToastUtils.checkToastState()
            val handler = ToastUtils.strategy as ToastStrategy
            if (handler.showing) {
                handler.showing = false
                handler.sendEmptyMessage(3)
            }
        }
        super.onPause()
        AppLog.debug(activityName, "onPause")
        if (shouldReportPageCost()) {
            // Resumed at 10000 ms and paused at 13500 ms gives a cost of "3500".
            val duration = System.currentTimeMillis() - startTime

            val props = HashMap<String, String>().apply {
                put("page", getPageName())
                put("cost", duration.toString())
            }
            AdvanceStatistic.dispatchEvent("page_cost_id", props)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLog.debug(activityName, "onResume")
        if (shouldResetOnResume()) {
            // Runs on every resume when the subclass opts in, before startTime is reset.
            ConfigManager.refresh(null)
        }
        startTime = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        AppLog.debug(activityName, "onStop")
    }

    /**
     * Dismisses the old dialog only if it is showing, and never shows the new one; passing null
     * just clears the reference.
     */
    fun setLoadingDialog(dialog: SaladLoadingDialog?) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog = dialog
    }

    /**
     * The slide animation is applied only when the launch succeeds; any Throwable is reported and
     * swallowed, so the caller sees no error and no screen opens.
     */
    override fun startActivity(intent: Intent?) {
        try {
            super.startActivity(intent)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } catch (t: Throwable) {
            CrashReporter.reportException(t)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } catch (t: Throwable) {
            CrashReporter.reportException(t)
        }
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        try {
            super.startActivity(intent, options)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } catch (t: Throwable) {
            CrashReporter.reportException(t)
        }
    }
}
