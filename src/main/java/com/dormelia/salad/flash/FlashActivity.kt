/*
 * Entry screen that decides where a launch goes. If opened with the is_foreign_feedback extra, it
 * shows a feedback destination chosen by system locale. Otherwise it asks for contract agreement
 * once, and then launchFlow starts the SDKs and waits briefly for product data. A first-time user
 * then sees a looping two-step guide video; anyone else goes straight to HomeActivity. The
 * persisted HomeSpCache flags contractAgreed and guideShown drive these branches, and playerGuide
 * follows the activity lifecycle from setup to stop.
 */
package com.dormelia.salad.flash

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.R
import com.dormelia.salad.SaladApp
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.webview.WebViewActivity
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.dormelia.salad.home.HomeActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.dormelia.salad.home.dialog.ContractDialog
import app.net.api.ConfigManager
import app.net.api.PrefetchCoroutine
import app.ui.dialog.DialogCallbacks
import app.ui.dialog.FeedbackDialogAction
import advance.statistic.AdvanceStatistic
import app.flash.ui.DebouncedClickListener
import app.flash.ui.DismissAndFinishAction
import app.flash.ui.DismissAndFinishDelayedAction
import app.flash.ui.FlashStartFlowAction
import com.common.util.ext.launchIo
import com.common.util.ext.systemLocale
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import java.util.Locale
import kotlinx.android.synthetic.main.activity_flash.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlashActivity : CoreActivity(R.layout.activity_flash) {


    companion object {
        private const val ZERO = 0
    }

    var flagShown = false

    /**
     * The guide player is configured only while the guide has never been shown, so returning users
     * skip this setup.
     */
    override fun observeVipInfo() {
        super.observeVipInfo()

        if (!HomeSpCache.guideShown) {
            playerGuide.setVideoOnlyMode(true)
            playerGuide.switchDecoder(0)
            playerGuide.setRenderType(0)
            playerGuide.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT)
            playerGuide.setLooping(true)
        }
    }

    override fun initData() {

        // A missing intent or extras bundle counts as false.
        val isForeignFeedback: Boolean =
            intent?.extras?.getBoolean("is_foreign_feedback") ?: false
        if (isForeignFeedback) {
            val locale = systemLocale()
            val china = Locale.CHINA

            // Both language and country must match zh_CN, so a zh_TW locale fails this test and
            // gets the dialog instead.
            if (locale.language == china.language && locale.country == china.country) {
                val title = getString(R.string.core_feedback)
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("urlString", "https://support.qq.com/product/287321")
                intent.putExtra("title", title)
                startActivity(intent)
                // Finishing here keeps Back from returning to this entry screen after the web
                // page.
                finish()


            } else {
                // 其他语言裏
                val callbacks = DialogCallbacks(DismissAndFinishAction(this), DismissAndFinishDelayedAction(this))
                // The two callbacks given to the dialog are both built around this activity.
                MaterialAlertDialog().showWithConfig(
                    supportFragmentManager,
                    "FeedbackDialog",
                    FeedbackDialogAction(
                        callbacks
                    )
                )
            }
        } else {

            //b. 判断是否需要显示同意协议
            val currentAgreed = HomeSpCache.contractAgreed
            // When the contract is not agreed, the flow does not start here; it relies on the
            // dialog's dismiss callback, which holds this activity.
            if (!currentAgreed) {
                val dialog = ContractDialog()
                dialog.dismissCallback = FlashStartFlowAction(
                    this
                )
                dialog.show(supportFragmentManager, ContractDialog::class.java.name)
            }

            // c. 协议已经同意过，直接执行 下一步
            if (currentAgreed) launchFlow()

            // Taps closer together than 500 ms are debounced, and the handler receives this
            // activity.
            btnNext.setOnClickListener(DebouncedClickListener(500L, this))

        }
    }

    override fun onDestroy() {
        // Playback is stopped before the superclass tears down the views.
        playerGuide?.stopPlayback()
        super.onDestroy()
    }

    fun launchFlow() {
        // If the application is not a SaladApp, SDK initialisation is silently skipped.
        this@FlashActivity.application.let {
            (it as? SaladApp)?.initSdks()
        }

        // A lifecycleScope coroutine is cancelled when the activity is destroyed, so the delayed
        // callback cannot run afterwards.
        lifecycleScope.launch {
            checkProductAndWait {
                if (!HomeSpCache.guideShown) {
                    // The flag is persisted before playback starts, so a user who leaves mid-guide
                    // goes home on the next launch.
                    HomeSpCache.guideShown = true
                    clGuide.visibility = View.VISIBLE

                    showGuide(false)
                    trackClick("click_0")
                } else {
                    goToHome()
                }
            }
        }
    }

    /**
     * Passing false shows step one and true shows step two; each call swaps both texts, the raw
     * video and which indicator circle is on.
     */
    fun showGuide(second: Boolean) {
        val videoSource = DataSource()
        if (second) {
            tvGuide1.text = getString(R.string.guide_content_4)
            tvGuide2.text = getString(R.string.guide_content_3)
            videoSource.setRawId(R.raw.guide_video2)
            circleOne.background = ContextCompat.getDrawable(this, R.drawable.guide_circle_off)
            circleTwo.background = ContextCompat.getDrawable(this, R.drawable.guide_circle_on)

        } else {
            tvGuide1.text = getString(R.string.guide_content_2)
            tvGuide2.text = getString(R.string.guide_content_1)
            videoSource.setRawId(R.raw.guide_video1)
            circleOne.background = ContextCompat.getDrawable(this, R.drawable.guide_circle_on)
            circleTwo.background = ContextCompat.getDrawable(this, R.drawable.guide_circle_off)

        }
        // Each call loads a new source and restarts the player, so switching steps replaces the
        // running video.
        playerGuide.setDataSource(videoSource)
        playerGuide.start()
    }

    fun trackClick(action: String) {
        // Element and page stay fixed, and only the action varies per call; launchFlow sends
        // "click_0".
        val map = hashMapOf(
            "element_id" to "homePage_start_next",
            "page" to "home_page_start"
        )
        map["action"] = action
        AdvanceStatistic.reportElementMap(map)
    }

    /**
     * The guide video is paused and resumed with the activity so it does not play in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        playerGuide.pause()
    }

    override fun onResume() {
        super.onResume()
        playerGuide.resume()
    }

    /**
     * onResult runs exactly once per call. A valid product runs it at once. A false or null result
     * starts a prefetch on IO without waiting for it, waits 200 ms, then runs it anyway.
     */
    suspend fun checkProductAndWait(onResult: () -> Unit ) {
        val valid = ProductList.Product.isValid()
        if (valid == true) onResult()
        //等待更新当前套餐时效
        if (valid != true) {
            ConfigManager.getInstance().also {
                launchIo(PrefetchCoroutine(it, null))
            }
            delay(200)
            onResult()
        }
    }

    fun goToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP removes any activities stacked above an existing HomeActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()

        // Applied right after finish so the transition into home uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.anima_no)
    }
}
