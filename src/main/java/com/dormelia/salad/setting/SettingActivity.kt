/*
 * Drives the settings screen. initData binds each row to its click listener and syncs the
 * watermark switch from SaladSpCache. observeVipInfo sets the member state from the account
 * feature and then keeps it current through its LiveData. The refresh methods write the row texts
 * for cache size, resolution and membership, and run on the first VIP observation and again on
 * preference or VIP changes. The activity registers itself as a SharedPreferences listener in
 * initData and removes itself in onDestroy, so it picks up resolution changes made elsewhere, and
 * updatingWatermark is raised whenever the watermark switch is set from code.
 */
package com.dormelia.salad.setting

import android.animation.LayoutTransition
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.feature.FeatureRegistry
import app.net.api.ConfigManager
import app.setting.coupon.ClearCacheClickListener
import app.setting.coupon.CouponClickListener
import app.setting.coupon.DestroyClickListener
import app.setting.coupon.DeviceIdCopyClickListener
import app.setting.coupon.FeedbackClickListener
import app.setting.coupon.LiveDataObserver
import app.setting.coupon.LogoutClickListener
import app.setting.coupon.ModalDialogClickListener
import app.setting.coupon.NonVipCallback
import app.setting.coupon.PrivacyPolicyClickListener
import app.setting.coupon.ResolutionClickListener
import app.setting.coupon.SettingsActionClickListener
import app.setting.coupon.StatisticsClickListener
import app.setting.coupon.TitleConfigListener
import app.setting.coupon.TitleLeftIconListener
import app.setting.coupon.UserAgreementClickListener
import app.setting.coupon.VipInfoCallback
import app.setting.coupon.WatermarkCheckListener
import app.common.FileUtils
import app.common.StorageDirs
import app.touch.AppInfo
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.dormelia.salad.core.widgets.TitleBar
import com.chenenyu.router.annotation.Route
import app.shared.core.base.pay.PayStateHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route("salad://settingPage")
class SettingActivity : CoreActivity(R.layout.setting_activity),
    SharedPreferences.OnSharedPreferenceChangeListener {
    val visible = true
    /**
     * Seeds the member state once before observing: a logged-in user with cached userInfo goes to
     * VipInfoCallback, while a logged-out user or a null userInfo goes to NonVipCallback; the same
     * two callbacks are then handed to LiveDataObserver for later userInfo emissions.
     */
    override fun observeVipInfo() {
        super.observeVipInfo()
        val onUserVip = VipInfoCallback(this)
        val onFetchVipNotVip = NonVipCallback(this)

        if (FeatureRegistry.getAccountFeature().isLoggedIn()) {
            val userInfo = FeatureRegistry.getAccountFeature().userInfo
            if (userInfo != null) {
                onUserVip.invoke(userInfo)
            } else {
                onFetchVipNotVip.invoke()
            }
        } else {
            onFetchVipNotVip.invoke()
        }

        FeatureRegistry.getAccountFeature().userInfoLiveData.observe(this, LiveDataObserver<UserInfo>( onUserVip, onFetchVipNotVip))

        refreshResolution()
        refreshCacheSize()
        refreshMemberText()
        var settingEvaluate = findViewById<SettingItemView>(R.id.settingEvaluate)
        //先隐藏

        if (settingEvaluate.visibility!= View.GONE) {
            // The evaluate row is hidden first and shown again only past the check below, so it
            // stays hidden unless the config explicitly says login is not required.
            settingEvaluate.visibility = View.GONE
        }

        // Only an explicit false from shouldLogin() passes: if globalConf has no value yet, null
        // != false is true and the method returns with the row still hidden.
        if (ConfigManager.instance.globalConf.value?.shouldLogin() != false){
            return
        }
        if (settingEvaluate.visibility!= View.VISIBLE) {
            settingEvaluate.visibility = View.VISIBLE
        }

    }

//这里处理基本UI
    /**
     * 初始化数据
     */
    override fun initData() {
        // Also animates layout changes inside the root that are not caused by views appearing or
        // disappearing, such as a row's text changing its size.
        findViewById<LinearLayout>(R.id.llRoot)?.layoutTransition?.enableTransitionType(
            LayoutTransition.CHANGING
        )
        val settingVersion = findViewById<SettingItemView>(R.id.settingVersion)
        settingVersion.setRightText("Ver ${AppInfo.versionName}")//设置版本号
        findViewById<TitleBar>(R.id.titleBar).lightMode()
            .configLeftIcon(TitleLeftIconListener(this)) // 配置标题栏左侧图标
            .configTitle(TitleConfigListener)
        var instance = SaladSpCache.instance
        // Paired with the unregister in onDestroy; onSharedPreferenceChanged acts on the
        // resolution key only.
        instance.prefs.registerOnSharedPreferenceChangeListener(this)
        findViewById<TextView>(R.id.settingPrivate).setOnClickListener(
            PrivacyPolicyClickListener(500L, this))
        findViewById<TextView>(R.id.settingTerm)
            .setOnClickListener(UserAgreementClickListener(500L, this))
        findViewById<SettingItemView>(R.id.settingCache)
            .setOnClickListener(ClearCacheClickListener(500L, this))
        findViewById<SettingItemView>(R.id.settingFeedback)
            .setOnClickListener(FeedbackClickListener(500L, this))

        findViewById<SettingItemView>(R.id.settingEvaluate)
            .setOnClickListener(ModalDialogClickListener(500L, this))
        findViewById<SettingItemView>(R.id.settingMember)
            .setOnClickListener(StatisticsClickListener(500L, this))
        findViewById<SettingItemView>(R.id.settingMemberCode)
            .setOnClickListener(CouponClickListener(500L, this))
        // The version row gets 0L, where every other row listener here gets 500L.
        settingVersion
            .setOnClickListener(DeviceIdCopyClickListener(0L, this))
        findViewById<SettingItemView>(R.id.settingDestroy)
            .setOnClickListener(DestroyClickListener(500L, this))
        findViewById<SettingItemView>(R.id.settingResolution)
            .setOnClickListener(ResolutionClickListener(500L, this))
        findViewById<TextView>(R.id.tvSettingLogout)
            .setOnClickListener(LogoutClickListener(500L, this))
        findViewById<TextView>(R.id.tvSettingLogin)
            .setOnClickListener(SettingsActionClickListener(500L, this))
        // The flag is raised around the programmatic sync, and the change listener is attached
        // only after it, so the initial isChecked assignment does not reach
        // WatermarkCheckListener.
        updatingWatermark = true
        val addWatermarkSwitch = findViewById<SettingItemView>(R.id.settingWatermark).switcher
        addWatermarkSwitch.isChecked = instance.addWatermark2 //同步addWatermark2 到UI
        updatingWatermark = false
        addWatermarkSwitch.setOnCheckedChangeListener(WatermarkCheckListener(this, addWatermarkSwitch))
    }

    override fun getPageName(): String = "settings_page"
    /**
     * lightMode and visible are both fixed at true, so this and shouldResetOnResume always return
     * true.
     */
    override fun shouldReportPageCost(): Boolean = lightMode
    override fun shouldResetOnResume(): Boolean = visible

    //状态栏的边距需要调整
    override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        // 调整标题栏适应安全区域顶部
        findViewById<TitleBar>(R.id.titleBar).applyInset(top)
    }

    var updatingWatermark = false
    private val lightMode = true

    override fun onDestroy() {
        // Unregistered before super.onDestroy() so no later preference change reaches this
        // activity once it is torn down.
        SaladSpCache.instance.prefs.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the resolution key triggers a refresh; every other key, including a null key, falls
        // through with no effect.
        when (key) {
            "salad.resolution" -> {
                refreshResolution()
            }
        }
    }


    /**
     * 1000 × 4 = 4000 ms.
     */
    internal val pollInterval = 1000L * 4 // ms
    internal val sampleCount = 10
    /**
     * Holds sampleCount (10) entries, all zero at start.
     */
    internal var timestamps = LongArray(sampleCount)
    internal var watermarkEnabled = true
    internal fun refreshCacheSize() {
        // Directory sizes are summed on the IO dispatcher, then the text is set back on Main,
        // because views may only be touched from the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // A missing path or a non-directory adds 0, so an empty cacheDirs list yields 0 bytes
            // and shows "0.00 MB".
            val sizeBytes = StorageDirs.cacheDirs.sumOf { dir ->
                if (dir.exists() && dir.isDirectory) FileUtils.getDirectorySize(dir) else 0L
            }
            // The first division is on Long and truncates to whole KB, the second is float:
            // 1,572,864 bytes → 1536 → 1.5, shown as "1.50 MB".
            val sizeMb = sizeBytes / 1024 / 1024f
            val sizeStr = String.format("%.2f", sizeMb)
            withContext(Dispatchers.Main) {
                findViewById<SettingItemView>(R.id.settingCache).setRightText("$sizeStr MB")
            }
        }
    }

    private fun refreshResolution() {

        // Stored values 0, 1 and 2 pick p480, p720 and p1080; any other value, such as 3 or -1,
        // falls back to p480.
        val resId = when (SaladSpCache.instance.selectResolution2) {
            0 -> R.string.p480
            1 -> R.string.p720
            2 -> R.string.p1080
            else -> R.string.p480
        }
        val settingResolution = findViewById<SettingItemView>(R.id.settingResolution)
        settingResolution.setRightText(getString(resId))
    }

    override fun onVipInfoChanged(it: VipInfo?) {
        refreshMemberText()

        // A null VipInfo fails the == true check. The flag is cleared before the page opens, so
        // later VIP updates do not open it again.
        if (it?.isActiveVip() == true && PayStateHolder.pendingCheck) {
            PayStateHolder.pendingCheck = false
            FeatureRegistry.getAccountFeature().openVipPage(this, "", "")
        }
    }

    private fun refreshMemberText() {
        // The two ifs are mutually exclusive, so each call sets exactly one label.
        val isVip = FeatureRegistry.getAccountFeature().isVip()
        if (isVip) {
            findViewById<SettingItemView>(R.id.settingMember)
                .setContent(getString(R.string.setting_view_vip))
        }
        if (!isVip){
            findViewById<SettingItemView>(R.id.settingMember)
                .setContent(getString(R.string.settting_check_vip))
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
        /**
         * Writes true to the preference first, then moves the switch to match, with
         * updatingWatermark raised around that change as in initData.
         */
        fun resetWatermark(it: SettingActivity) {
            SaladSpCache.instance.addWatermark2 = true
            it.updatingWatermark = true
            val toggleWatermark1 = it.findViewById<SettingItemView>(R.id.settingWatermark)
            toggleWatermark1.switcher.isChecked = true
            it.updatingWatermark = false
        }
    }
}
