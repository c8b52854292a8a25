/*
 * Sets up process-wide state for the app. attachBaseContext records the application context and
 * gives each non-main process its own WebView data directory. onCreate registers a feedback
 * launcher shortcut, builds one global toast, and starts the third-party SDKs only when
 * HomeSpCache.contractAgreed is true. initSdks is public and guarded by sdkInitialized, so a later
 * call after agreement runs the setup once. It reads AppContextHolder, filled in
 * attachBaseContext, and ContractLinks.channel, set at the start of onCreate; the memory callbacks
 * forward trim levels to Glide's cache.
 */
package com.dormelia.salad

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.Icon
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.Kotpref
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.video.ExoMediaPlayer
import com.dormelia.salad.flash.FlashActivity
import com.dormelia.salad.home.cache.HomeSpCache
import com.growingio.android.sdk.collection.AbstractConfiguration
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.growingio.android.sdk.gtouch.GrowingTouch
import com.growingio.android.sdk.gtouch.config.GTouchConfig
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport

import app.feature.FeatureRegistry
import salad.base.core.common.api.ConfigApi
import app.net.api.ConfigManager
import salad.base.core.common.api.FetchConfigCoroutine
import salad.base.core.common.channel.ContractLinks
import salad.base.core.common.config.ApiHost
import app.config.AppConfig
import app.crash.UnhandledCrashHandler
import salad.base.core.common.environment.ServerEnvs
import app.globals.AppGlobals
import salad.base.core.common.globals.AppsFlyerConversionListener
import e.a.a.a.log.AppLog
import app.share.PolicyGrantCallback
import advance.statistic.ActivityStatisticCallbacks
import advance.statistic.BDStatisticsTracker
import advance.statistic.GrowingIoTracker
import app.theme.ThemeValues
import app.common.ActivityTracker
import app.common.AppContextHolder
import app.common.initSdk
import salad.base.core.common.util.ProcessUtils
import app.pay.flow.PaymentManager
import app.pay.net.NetConfig
import advance.statistic.AdvanceStatistic
import app.pay.config.FlagConfig
import app.pay.config.PayConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.hjq.toast.SafeToast
import com.hjq.toast.SupportToast
import com.hjq.toast.SystemToast
import com.hjq.toast.ToastInterceptor
import com.hjq.toast.ToastStrategy
import com.hjq.toast.ToastUtils

import us.renbenix.bigdata.BDStatistics
import us.renbenix.bigdata.config.BDConfig
import us.renbenix.bigdata.utils.BDLocalUtils

class SaladApp : Application(){

    /** 是否已执行过 SDK 初始化，防重复 */
    var sdkInitialized = false

    /**
     * 初始化各第三方 SDK（崩溃上报、事件统计、支付、分享、归因等），只执行一次。
     */
    fun initSdks() {
        // The flag is set before any SDK work, so a repeated call returns at once. If a later step
        // throws, the flag stays true and setup is not retried. It is a plain var with no locking.
        if (sdkInitialized) return
        sdkInitialized = true
        val ctx = applicationContext

        // 崩溃上报
        val strategy = CrashReport.UserStrategy(ctx)
        strategy.setCrashHandleCallback(UnhandledCrashHandler())
        val processName = ProcessUtils.getCurrentProcessName(ctx)
        // Crash uploads are enabled in the main process, whose name equals the package name. They
        // are also enabled when the process name comes back empty.
        strategy.setUploadProcess(processName.isEmpty() || processName == ctx.packageName)
        strategy.setAppChannel(ContractLinks.channel)
        CrashReport.setIsDevelopmentDevice(ctx, false)
        CrashReport.initCrashReport(ctx, "", false, strategy)

        // 事件统计
        BDStatistics.setUpdateEnable(true)
        BDStatistics.init(this)
        BDStatistics.DEBUG = false
        val builder = BDConfig.Builder(this).setDebug(false)
        // getEid may return null; the elvis below turns that into a non-null value so the builder
        // always gets a cuid.
        val eid = BDLocalUtils.getEid(AppContextHolder.appContext)
        BDStatistics.intiConfig(
            builder.setCuid(eid ?: "").setCid("").setGps("0", "0")
                .setNewUserTime("").setChannel(ContractLinks.channel).setPicNum("0", "0").build()
        )

        // A non-strict builder holds two trackers under integer keys 1 and 4.
        val statisticBuilder = FlagConfig.Builder()
        statisticBuilder.strict = false
        statisticBuilder.addFlag(1, BDStatisticsTracker())
        statisticBuilder.addFlag(4, GrowingIoTracker())
        // AdvanceStatistic dispatches to the trackers held in PayConfig.INSTANCE
        val statistic = PayConfig.INSTANCE
        // The builder's flags are copied, so later edits to the builder don't change the config
        // installed on PayConfig.INSTANCE.
        val config = FlagConfig(statisticBuilder.flags.clone(), statisticBuilder.strict)
        statistic.context = applicationContext
        statistic.flagConfig = config
        statistic.channels = config.flags
        // state holds the number of tracker entries and bounds the loop below, so checkSupport
        // runs once for each entry in the copied flags.
        statistic.state = statistic.channels.size()
        // initialized takes the builder's strict value, which is false here.
        statistic.initialized = statistic.flagConfig.strict
        for (index in 0 until statistic.state) {
            statistic.channels.valueAt(index).checkSupport(this, null)
        }
        // These statistics callbacks are registered only inside initSdks, so activities created
        // before it runs are not reported to them.
        registerActivityLifecycleCallbacks(ActivityStatisticCallbacks())
        // initSdk runs on GlobalScope and is not awaited, so the steps below cannot rely on it
        // having finished.
        GlobalScope.launch { initSdk(this@SaladApp) }

        CrashReport.setUserId(BDLocalUtils.getEid(AppContextHolder.appContext) ?: "")

        val configManager = ConfigManager.getInstance()
        // The config fetch runs concurrently, while register and refresh run synchronously right
        // after it is launched. This code sets no order between them.
        GlobalScope.launch { FetchConfigCoroutine(configManager, ConfigApi).execute() }
        // register(null) is called only when no user token is stored.
        if (SaladSpCache.userToken.isEmpty()) {
            ConfigManager.register(null)
        }
        ConfigManager.refresh()
        OperationConfigModel.instance.fetchConfig()

        val configuration: AbstractConfiguration = Configuration().setTestMode(false).setDebugMode(false)
        GrowingIO.startWithConfiguration(this, configuration.setChannel(ContractLinks.channel))
        GrowingTouch.startWithConfig(
            this,
            GTouchConfig().setPushEnable(true).setEventPopupShowTimeout(5000L).setEventPopupEnable(true)
                .setUploadExceptionEnable(true).setDebugEnable(false)
        )

        // 播放器
        val playerConfig = com.kk.taurus.playerbase.entity.DecoderPlan(1, ExoMediaPlayer::class.java.name, "ExoPlayer")
        // The decoder plan is added under id 1 and 1 is made the default, so both ids must match.
        // The plan is added before PlayerLibrary.init.
        com.kk.taurus.playerbase.config.PlayerConfig.addDecoderPlan(playerConfig)
        com.kk.taurus.playerbase.config.PlayerConfig.setDefaultPlanId(1)
        com.kk.taurus.playerbase.config.PlayerConfig.option = 20
        com.kk.taurus.playerbase.config.PlayerLibrary.init(applicationContext)
        ExoMediaPlayer.init(this)
        com.kk.taurus.playerbase.log.PLog.LOG_OPEN = false

        // 支付环境：测试环境使用测试服务地址
        PaymentManager.getInstance()
        val env = ApiHost.environment
        // QA or BETA gives envMode 1 and the QA host. Any other environment gives -1, which leaves
        // NetConfig.host unchanged.
        val envMode = if (env == ServerEnvs.QA || env == ServerEnvs.BETA) 1 else -1
        if (envMode == 0) {
            NetConfig.host = "http://bmall-dev.shop.example"
            NetConfig.appKey = ""
        } else if (envMode == 1) {
            NetConfig.host = "https://bmall-qa.shop.example"
            NetConfig.appKey = ""
        }
        NetConfig.application = this
        NetConfig.initialized = false

        MobSDK.init(this, "", "")
        // Policy consent is submitted as granted. Within this class, initSdks is reached only
        // after HomeSpCache.contractAgreed is true.
        MobSDK.submitPolicyGrantResult(true, PolicyGrantCallback())

        // AppGlobals.appContext is set before the attribution init and start calls that receive
        // it. AppGlobals.initialized becomes true only after start returns.
        AppGlobals.appContext = applicationContext
        val conversionListener = AppsFlyerConversionListener()
        AppsFlyerLib.getInstance().init("", conversionListener, AppGlobals.appContext)
        AppsFlyerLib.getInstance().start(AppGlobals.appContext)
        AppGlobals.initialized = true
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Each process creates its own Application, so this guard lets the holder be written once
        // per process and throws on a second call.
        if (AppContextHolder.initialized) {
            throw IllegalStateException("injectAppContext can only call once!")
        }
        AppContextHolder.appContext = this
        AppContextHolder.appName = getString(applicationInfo.labelRes)
        AppContextHolder.initialized = true

        // WebView 多进程运行优化，把非主进程的 WebView 目录改为独立目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = ProcessUtils.getCurrentProcessName(this)
            val packageName = packageName
            if (processName != packageName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // The channel is set first, so initSdks, which passes it to the crash report, statistics
        // and GrowingIO setup, sees this value.
        ContractLinks.channel = "360"

        // 动态添加「意见反馈」快捷方式
        val ctx = applicationContext
        // Dynamic shortcuts need API 25. setDynamicShortcuts replaces the whole dynamic list, so
        // after each launch this feedback shortcut is the only dynamic one. Any exception from
        // building or publishing it is logged, so startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.setClass(ctx, FlashActivity::class.java)
                intent.putExtra("is_foreign_feedback", true)
                val shortInfo: ShortcutInfo = ShortcutInfo.Builder(ctx, "id_feedback")
                    .setShortLabel(ctx.getString(R.string.core_feedback))
                    .setLongLabel(ctx.getString(R.string.core_feedback))
                    .setIcon(Icon.createWithResource(ctx, R.drawable.ic_feedback_shortcut))
                    .setIntent(intent)
                    .build()
                (ctx.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager)
                    .setDynamicShortcuts(listOf(shortInfo))
            } catch (ex: Exception) {
                AppLog.error("ShortCut", "register", ex)
            }
        }

        // 保存全局 Context
        Kotpref.init(applicationContext.applicationContext)

        // Toast 初始化
        val res = ThemeValues(this)
        // The interceptor and strategy are created only if missing. A newly created strategy takes
        // over any toast ToastUtils already holds.
        if (ToastUtils.interceptor == null) ToastUtils.interceptor = ToastInterceptor()
        if (ToastUtils.strategy == null) {
            val delayedHandler = ToastStrategy()
            ToastUtils.strategy = delayedHandler
            val currentToast = ToastUtils.toast
            if (currentToast != null) delayedHandler.toast = currentToast
        }
        val toast: SystemToast
        // The toast class depends on the API level. API 30 and up gets SupportToast, exactly 25
        // gets SafeToast, and 29 gets SystemToast. Below 29 (except 25), the choice depends on
        // whether notifications are enabled: for example, API 26 with notifications enabled gives
        // SystemToast.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> toast = SupportToast(this)
            Build.VERSION.SDK_INT == 25 -> toast = SafeToast(this)
            else -> {
                val useSystemToast: Boolean
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    var areNotificationsEnabled = true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        areNotificationsEnabled = getSystemService(NotificationManager::class.java).areNotificationsEnabled()
                    } else {
                        // Below API 24 the notification check uses reflection instead. It calls
                        // AppOpsManager.checkOpNoThrow with OP_POST_NOTIFICATION, and a result of
                        // 0 (MODE_ALLOWED) counts as enabled. Any reflection failure also counts
                        // as enabled.
                        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                        try {
                            val checkOp = appOps.javaClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                            val opPostNotificationValue = appOps.javaClass.getDeclaredField("OP_POST_NOTIFICATION").get(java.lang.Integer::class.java) as Int
                            areNotificationsEnabled = (checkOp.invoke(appOps, opPostNotificationValue, applicationInfo.uid, packageName) as Int) == 0
                        } catch (ignored: Exception) {
                            areNotificationsEnabled = true
                        }
                    }
                    useSystemToast = areNotificationsEnabled || "" == Build.MANUFACTURER.lowercase()
                } else {
                    useSystemToast = true
                }
                toast = if (useSystemToast) SystemToast(this) else SupportToast(this)
            }
        }

        // 沿用已有 Toast 的视图与位置
        if (ToastUtils.toast != null && toast.view == null) {
            toast.view = ToastUtils.toast.view
            toast.setGravity(ToastUtils.toast.gravity, ToastUtils.toast.xOffset, ToastUtils.toast.yOffset)
            toast.setMargin(ToastUtils.toast.horizontalMargin, ToastUtils.toast.verticalMargin)
        }

        ToastUtils.toast = toast
        // The strategy's reference is updated as well, so it and ToastUtils point at the same
        // toast.
        val toastHandler = ToastUtils.strategy
        if (toastHandler != null) {
            (toastHandler as ToastStrategy).toast = toast
        }

        // The message view is styled from ThemeValues. It uses android.R.id.message, the standard
        // id for a toast's text, and is capped at five lines.
        val tv = TextView(this)
        tv.id = android.R.id.message
        tv.setTextColor(res.textColor)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.textSize)
        tv.setPaddingRelative(res.padding, res.margin, res.padding, res.margin)
        tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bg = GradientDrawable().apply {
            setColor(res.backgroundColor)
            cornerRadius = res.cornerRadius
        }
        tv.background = bg
        tv.z = 0f
        tv.maxLines = 5

        ToastUtils.checkToastState()
        val viewContext = tv.context
        // tv was built with this Application, so this check passes. It rejects a view tied to an
        // Activity or Service context.
        if (viewContext is Activity || viewContext is Service) {
            throw IllegalArgumentException("The view must be initialized using the context of the application")
        }
        val currentToast = ToastUtils.toast
        if (currentToast != null) {
            // The current toast is cancelled before its view is swapped for tv.
            currentToast.cancel()
            ToastUtils.toast.view = tv
        }
        ToastUtils.checkToastState()
        ToastUtils.checkToastState()
        val layoutDirection = ToastUtils.toast.view!!.context.resources.configuration.layoutDirection
        // CENTER has no start or end part, so resolving it against the layout direction gives the
        // same gravity in RTL and LTR. The offsets are zero.
        val gravity = Gravity.getAbsoluteGravity(Gravity.CENTER, layoutDirection)
        ToastUtils.toast.setGravity(gravity, 0, 0)

        // 启动时直接完成 SDK 初始化
        if (HomeSpCache.contractAgreed) {
            // Until the agreement flag is set, no third-party SDK starts at launch; a later call
            // to initSdks still runs its setup once.
            initSdks()
        }

        // 注册Activity全局生命周期监听
        registerActivityLifecycleCallbacks(ActivityTracker())

        // 初始化编辑器状态
        AppConfig.editorState = FeatureRegistry.getEditorFeature().editorVersion
    }

    // 内存不足时清理缓存
    override fun onLowMemory() {
        super.onLowMemory()
        com.bumptech.glide.Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // At TRIM_MEMORY_UI_HIDDEN the image memory cache is cleared entirely. trimMemory is still
        // called for every level, so Glide also applies its own trimming for that level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            com.bumptech.glide.Glide.get(this).clearMemory()
        }
        com.bumptech.glide.Glide.get(this).trimMemory(level)
    }
}
