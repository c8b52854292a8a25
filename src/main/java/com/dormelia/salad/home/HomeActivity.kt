/*
 * Runs the home screen. It shows a loading placeholder first, then reacts to each template-list
 * emission: it refreshes the tab and page adapters, builds the banner from one ad area and the
 * activity card from three, and swaps the placeholder for the tabs. Reloads go through the
 * operation config: reloadData sets a flag and re-fetches, and the config observer clears the
 * flag, reloads templates, then opens the update dialog or runs the top-activity check. initData
 * wires the error view, title bar and template pager and reports device and permission status.
 * Intents carrying the album extra select a template, loading it by id when it is not already in
 * the list.
 */
package com.dormelia.salad.home

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.Space
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.dormelia.salad.core.anim.hide
import com.dormelia.salad.core.anim.show
import app.touch.AppInfo
import e.a.a.a.model.BannerItem
import salad.base.core.common.channel.ContractLinks
import com.dormelia.salad.core.config.OperationConfigModel
import com.dormelia.salad.core.dialog.UpdateDialog
import app.download.PreDownloadHolder
import e.a.a.a.log.AppLog
import com.dormelia.salad.core.permission.hasAlbumPermission
import advance.statistic.AdvanceStatistic
import app.common.AppContextHolder
import app.common.DeviceIdUtils
import com.dormelia.salad.core.utils.toast
import com.dormelia.salad.core.video.VideoCache
import com.dormelia.salad.core.widgets.ErrorView
import com.dormelia.salad.core.widgets.TitleBar
import com.dormelia.salad.core.widgets.coordinator.SaladAppBarBehavior
import com.dormelia.salad.core.widgets.coordinator.SaladAppBarLayout
import app.home.model.ActivityData
import app.home.async.ReloadHomeAction
import app.home.async.showContent
import app.home.async.SettingIconBinder
import app.home.async.TitleBinder
import app.home.async.VipIconBinder
import app.home.async.WifiSettingsAction
import app.home.model.AdSpace
import app.home.banner.HomePopupController
import com.dormelia.salad.home.base.HomeBaseActivity
import com.dormelia.salad.home.components.HomeBanner
import com.dormelia.salad.home.components.HomeTemplate
import com.dormelia.salad.home.update.UpdateHelper
import com.dormelia.salad.home.widget.ActView
import com.dormelia.salad.home.widget.HomeBannerContainer
import com.chenenyu.router.Router
import com.chenenyu.router.annotation.Route
import com.common.ui.ext.dp
import com.common.ui.ext.isNetConnected
import com.common.ui.ext.setMargins
import com.facebook.shimmer.ShimmerFrameLayout
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.hsicen.magicindicator.MagicIndicator
import kotlinx.coroutines.launch
import us.renbenix.bigdata.utils.BDLocalUtils
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlin.math.max

/**
 * Both routes open this same activity; when an album route arrives as a new intent, onNewIntent
 * reads it from the extras.
 */
@Route("salad://homePage", "salad://album")
class HomeActivity : HomeBaseActivity(R.layout.home_activity) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private var pageName4: String = "template_home_page"

    override fun getPageName(): String = pageName4

    /**
     * Returned as-is by shouldReportPageCost; nothing here changes it from true.
     */
    private var lazyLoad = true

    override fun shouldReportPageCost(): Boolean = lazyLoad

    /**
     * 状态栏高度
     */
    private var statusBarHeight: Int = 0

    /**
     * 是否有轮播图
     */
    private var hasBanner: Boolean = false

    /**
     * Created on first use without synchronization, like the other lazy helpers here.
     */
    private val homeTemplate by lazy(LazyThreadSafetyMode.NONE) { HomeTemplate(this) }

    private val updateHelper by lazy(LazyThreadSafetyMode.NONE) { UpdateHelper(this) }

    /**
     * Loading state: the real tab indicator is hidden and a shimmering placeholder plus tabHolder
     * stand in for it. The template observer reverses exactly these steps once content arrives.
     */
    private fun showLoading() {

        findViewById<ErrorView>(R.id.evHome).complete()
        findViewById<MagicIndicator>(R.id.typeTab).hide()
        findViewById<ShimmerFrameLayout>(R.id.shimmerTab).show()
        findViewById<ViewPager>(R.id.vpTemplateList).show()
        findViewById<TextView>(R.id.tvTemplate).show()
        findViewById<View>(R.id.tabHolder).show()

        findViewById<ShimmerFrameLayout>(R.id.shimmerTab).showShimmer(true)
    }

    /**
     * Sets needReloadEffect before fetching, so the config observer reloads templates only for
     * fetches started here or with the flag already set. Plain config emissions do not trigger a
     * reload.
     */
    fun reloadData() {
        showLoading()
        with(homeViewModel) {
            needReloadEffect = true
        }

        OperationConfigModel.instance.fetchConfig(true)
    }

    private val homeBanner by lazy(LazyThreadSafetyMode.NONE) { HomeBanner() }

    /**
     * Caches the status bar height for the activity card margin. A zero top inset falls back to
     * the system status_bar_height dimension. Otherwise the inset is raised to at least
     * comm_top_space, e.g. top 40 px with comm_top_space 72 px gives 72 px.
     */
    override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<TitleBar>(R.id.titleBar).applyInset(top)
        statusBarHeight = if (top == 0) {
            resources.getDimensionPixelSize(
                Resources.getSystem()
                    .getIdentifier("status_bar_height", "dimen", "android")
            )
        } else {
            max(top, resources.getDimensionPixelSize(R.dimen.comm_top_space))
        }
    }

    override fun shouldResetOnResume() = true
    override fun isUpdateCheckSkipped() = true

    override fun observeVipInfo() {
        super.observeVipInfo()

        observe(templateViewModel.startTime) {
            // With no templates, the observer shows the error view instead of drawing.
            if (templateViewModel.templates.isEmpty()) {
                onConfigUpdated()
                return@observe
            }

            //bottom list
            with(homeTemplate) {
                tabAdapter.notifyDataSetChanged()
                templateAdapter.notifyDataSetChanged()
                // Keeps all but one page alive off screen, e.g. 4 entries give a limit of 3; with
                // no value the fallback 2 gives 1.
                vpTemplate.offscreenPageLimit = (viewModel.startTime.value?.size ?: 2) - 1
            }

            //banner
            templateViewModel.getAdvList("aca8089e5fa64d51943cda5bd231f06d").filter {
                it.videoUrl().isNotEmpty() || it.coverUrl().isNotEmpty()
            }.take(5).map {
                BannerItem(
                    it.advId,
                    it.coverUrl(),
                    it.videoUrl(),
                    it.gotoUrl(),
                    it.priority,
                    it.activeTime,
                    it.expireTime,
                    VideoCache.getCachePath(it.videoUrl())
                )
            }.run {
                // Recorded before the activity card below, which reads it to pick its top margin.
                hasBanner = isNotEmpty()
                // With no banner the space and container are hidden and the title bar gets an
                // opaque background, since nothing sits behind it.
                if (isEmpty()) {
                    findViewById<Space>(R.id.bannerSpace).hide()
                    findViewById<HomeBannerContainer>(R.id.bannerContainer).hide()
                    findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(
                        ContextCompat.getColor(
                            this@HomeActivity,
                            R.color.common_black_bg
                        )
                    )
                } else {
                    findViewById<Space>(R.id.bannerSpace).show()
                    findViewById<HomeBannerContainer>(R.id.bannerContainer).show()
                    homeBanner.onCreate(
                        findViewById<HomeBannerContainer>(R.id.bannerContainer),
                        findViewById(R.id.homeBanner),
                        this@HomeActivity.lifecycle,
                        findViewById(R.id.titleBar),
                        this
                    )
                    val appbarLayout = findViewById<SaladAppBarLayout>(R.id.appbarLayout)
                    ((appbarLayout.layoutParams as? CoordinatorLayout.LayoutParams)
                        ?.behavior as? SaladAppBarBehavior)?.keep = true
                }
            }

            //活动
            templateViewModel.run {
                // Each area id is paired with its ad list, and the three pairs become AdSpace
                // groups.
                val actGroups = listOf(
                    "4d8319466ae64af8b5d99cfb38ce9246",
                    "3760028216384584ad981824c3ca6049",
                    "a279bb9b904946d995f64f7a23a5b20b",
                ).map { areaId ->
                    areaId to getAdvList(areaId).toMutableList()
                }.map { (areaId, advList) ->
                    val actTitle =
                        advList.firstOrNull { it.actTitle.isNotEmpty() }?.actTitle ?: ""
                    // Taken from the first ad whose priority is not -1; if every ad has -1, the
                    // group ranks 0.
                    val actPriority =
                        advList.firstOrNull { it.priority != -1 }?.actPriority ?: 0
                    AdSpace(areaId, actTitle, actPriority, advList)
                }.toMutableList()
                // After sorting, the highest-ranked group becomes data1; there are always exactly
                // three groups, so indices 0 to 2 exist.
                actGroups.sortByDescending { it.priority } // 降序排序
                val focusData = ActivityData(actGroups[0], actGroups[1], actGroups[2])

                // The card is hidden only when all three groups are empty; any one with ads shows
                // it.
                if (focusData.data1.data.isNullOrEmpty() &&
                    focusData.data2.data.isNullOrEmpty() &&
                    focusData.data3.data.isNullOrEmpty()
                ) {
                    findViewById<ActView>(R.id.homeActivity).hide()
                } else {
                    findViewById<ActView>(R.id.homeActivity)
                        .apply {
                            //动态设置顶边距
                            setMargins(
                                top = if (hasBanner) {
                                    16.dp
                                } else {
                                    60.dp + statusBarHeight
                                }
                            )
                            show()
                            configData(focusData, this@HomeActivity.lifecycle)
                        }
                }
            }

            //页面loading
            findViewById<ErrorView>(R.id.evHome).complete()
            findViewById<ShimmerFrameLayout>(R.id.shimmerTab).hideShimmer()
            findViewById<MagicIndicator>(R.id.typeTab).show()
            findViewById<TextView>(R.id.tvTemplate).show()
            findViewById<View>(R.id.tabHolder).hide()

            // Once the first content is shown: the start paywall, or the operation pop-up.
            if (homeViewModel.isFirstLoad) {
                homeViewModel.isFirstLoad = false
                HomePopupController(this).checkAndShowPopup()
            }
        }

        // Fires on every config emission but acts only when non-null and a reload was requested.
        // The flag is cleared first, so a repeated emission does not reload twice.
        observe(OperationConfigModel.instance.configData) { config ->
            if (config != null && homeViewModel.needReloadEffect) {
                homeViewModel.needReloadEffect = false
                templateViewModel.reload()

                updateHelper.run {
                    // Re-reads the model's current value rather than the emitted config. A config
                    // requesting an update opens the update dialog with its URL; otherwise the
                    // top-activity check runs instead.
                    val updateConfig =
                        OperationConfigModel.instance.configData.value?.updateConfig
                    if (updateConfig != null && updateConfig.isUpdate) {
                        UpdateDialog.start(activity, updateConfig.url)
                    } else {
                        topActivityCheck()
                    }
                }
            }
        }
    }


    override fun initData() {
        // The error view's retry reloads the home data, and its button opens the Wi-Fi settings.
        findViewById<ErrorView>(R.id.evHome)!!.onErrorClick(ReloadHomeAction(this))
        findViewById<ErrorView>(R.id.evHome)!!.setOnBtnClick(WifiSettingsAction(this))

        // Runs before the template pager is set up, so the placeholder is visible until the first
        // template emission.
        showLoading()

        findViewById<TitleBar>(R.id.titleBar)
            .hideSpaceLine()
            .configLeftIcon(SettingIconBinder(this))
            .configRightIcon(VipIconBinder(this))
            .configTitle(TitleBinder(this))

        findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.common_black_bg))
        val context = AppContextHolder.appContext
        // Reports product, device, network and permission status as strings; every nullable lookup
        // falls back to an empty string, and each permission check maps to "yes" or "no".
        AdvanceStatistic.reportStatusAndSetup(
            hashMapOf(
                /*应用标识*/  "product" to "salad",
                /*设备id*/
                "device_id" to (BDLocalUtils.getEid(AppContextHolder.appContext) ?: ""),
                /*操作系统*/  "platform" to "android",
                /*应用版本*/  "app_version" to AppInfo.versionName,
                /*渠道*/  "channel" to ContractLinks.channel,
                /*IP*/  "ip" to (try {
                    // Walks the network interfaces and takes the first IPv4 address that is not
                    // loopback. The inner break leaves the address loop and the outer check stops
                    // at that interface; with none found, or on any exception, the value is "".
                    var ip: String? = null
                    val enumeration =
                        NetworkInterface.getNetworkInterfaces()
                    while (enumeration?.hasMoreElements() == true) {
                        val networkInterface =
                            enumeration.nextElement()
                        for (enumIpAddr in networkInterface.inetAddresses.iterator()) {
                            if (!enumIpAddr.isLoopbackAddress && enumIpAddr is Inet4Address) {
                                ip = enumIpAddr.hostAddress.toString()
                                break
                            }
                        }
                        if (ip != null) break
                    }
                    ip
                } catch (e: Exception) {
                    ""
                } ?: ""),
                "model" to Build.MODEL,
                /*网络权限*/ "internet_client_permit" to if (context.isNetConnected) {
                    "yes"
                } else {
                    "no"
                },
                /*相册权限*/ "photo_library_client_permit" to if (hasAlbumPermission(context)) {
                    "yes"
                } else {
                    "no"
                },
                /*推送权限*/ "push_client_permit" to if (NotificationManagerCompat.from(
                        context
                    ).areNotificationsEnabled()
                ) {
                    "yes"
                } else {
                    "no"
                },
                "gio_userId" to (try {
                    // Any exception or null user id from the analytics SDK becomes "".
                    AbstractGrowingIO.getInstance()?.visitUserId
                } catch (e: Exception) {
                    ""
                } ?: ""),
                "android_advertising_id" to (BDLocalUtils.getAdvertiserId(AppContextHolder.appContext)
                    ?: ""),
                "OAID" to DeviceIdUtils.oaid,
                "IMEI" to DeviceIdUtils.getImei(),
                "android_ID" to DeviceIdUtils.androidId
            )
        )

        // Starts the template pager and tab indicator; the template observer later notifies their
        // adapters.
        homeTemplate.onCreate(
            findViewById(R.id.vpTemplateList),
            findViewById(R.id.typeTab)
        )
    }

    override fun onBackPressed() {
        // Exit needs two presses within 2000 ms. E.g. a press at t shows the toast, a second at
        // t+1500 finishes, and one at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - homeViewModel.lastBackPressedTime > 2000) {
            toast(getString(R.string.home_click_to_exit_app))
            homeViewModel.lastBackPressedTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared pre-download times, then counts the latch down so anything waiting on
        // it is released. The downloader is cancelled and dropped; a failure in these steps is
        // logged, not rethrown.
        PreDownloadHolder.run {
            startTime = 0
            endTime = 0
            try {
                latch?.countDown()
                downloader?.cancel()
                downloader = null
            } catch (e: Exception) {
                AppLog.error("PreDownloader", "cancel", e)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Acts only when the album extra is true and a templateId is present; otherwise the intent
        // is ignored here.
        val showAlbum = intent?.getBooleanExtra("salad://album", false) == true
        if (showAlbum) {
            intent?.getStringExtra("templateId")?.let { templateId ->
                templateViewModel.templates.find { it.id == templateId }?.let {
                    homeViewModel.selectedTemplate = it
                    selectDestination(showAlbum)
                } ?: run {
                    // Observers left by earlier intents are removed first, so only one observer
                    // stays registered.
                    homeViewModel._templateLiveData.removeObservers(this)
                    homeViewModel._templateLiveData.observe(this) {
                        homeViewModel.selectedTemplate = it
                        selectDestination(showAlbum)
                    }
                    homeViewModel.loadTemplate(templateId)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The same element id is reported on both pause and resume.
        AdvanceStatistic.reportElementMap(mapOf("element_id" to "home_page_float"))
    }

    override fun onResume() {
        super.onResume()
        AdvanceStatistic.reportElementMap(mapOf("element_id" to "home_page_float"))

        val errorView = findViewById<ErrorView>(R.id.evHome)
        // Reloads on resume only if the error view is showing and a reload was requested; the flag
        // is cleared so later resumes do not reload again.
        if (errorView.isError() && homeViewModel.reloadOnResume) {
            reloadData()
            homeViewModel.reloadOnResume = false
        }

    }

    /**
     * Forwards the album flag to the base class's destination handling once a template is
     * selected.
     */
    private fun selectDestination(isGotoAlbum: Boolean) = onDestinationPrepared(isGotoAlbum)

    override fun onConfigUpdated() {
        lifecycleScope.launch {
            // Called on a failed config or template load (and on an empty list): shows the error
            // view, whose retry reloads; loading again here would repeat a failing load forever.
            showContent(this@HomeActivity)
        }
    }
}
