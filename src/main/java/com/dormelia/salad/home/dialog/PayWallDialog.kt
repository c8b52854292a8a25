/*
 * A full-screen paywall dialog that plays a looping background video behind a sliding info panel,
 * shows a formatted price and attaches throttled click listener objects to the panel, close
 * button, root, policy links and buy button. setupContent builds it all: it slides the panel in,
 * defers sizing to adjustLayout until window insets arrive, observes productLiveData, shows a
 * default price, then starts a product query in the view model's scope. showPayDialog opens
 * PayDialog with the current product; on success refreshOnResult shows loading and refreshes VIP
 * info. dismiss slides the panel out and only finishes after animDuration, firing dismissCallback
 * first.
 */
package com.dormelia.salad.home.dialog

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.dialog.PayDialog
import com.dormelia.salad.core.modle.ProductList.Product
import com.dormelia.salad.core.widgets.video.SaladBaseVideoView
import com.dormelia.salad.home.HomeViewModel
import com.dormelia.salad.home.R
import com.dormelia.salad.home.cache.HomeSpCache
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import app.net.api.ConfigManager
import ui.common.CallbackObserver
import app.pay.PayManager
import advance.statistic.AdvanceStatistic
import app.home.async.ProductQueryCoroutine
import app.home.paywall.BuyClickListener
import app.home.paywall.ClickDismissListener
import app.home.paywall.CloseClickListener
import app.home.paywall.PaySuccessHandler
import app.home.paywall.PlayerEventListener
import app.home.paywall.PrivacyClickListener
import app.home.paywall.ProductSelectHandler
import app.home.paywall.ProtocolClickListener
import app.home.paywall.ThrottledClickListener
import app.home.paywall.showLoadingDialog
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.utils.DensityUtils
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.launch

class PayWallDialog : CoreDialogFragment() {

    // 是否国际版
    val isForeign = Product.isForeign()
    val viewModel by viewModels<HomeViewModel>()
    /**
     * The lazy value is computed once, so if there is no activity on first access the cached value
     * stays null for the fragment's life.
     */
    val loadingDialog by lazy {
        activity?.run {
            SaladLoadingDialog.open(this) { it.cancelable = false; it.canceledOnTouchOutside = false }
        }
    }

    /**
     * Invoked just before super.dismiss in the delayed dismiss, and cleared in onDestroyView so it
     * is not held past the view.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.home_dialog_paywall

    override fun dismiss() {
        // With no view this returns without calling super.dismiss, so nothing is dismissed.
        val clPayWallInfo = view?.findViewById<ConstraintLayout>(R.id.clPayWallInfo) ?: return
        slideOutTop(clPayWallInfo)
        // The delay matches animDuration so the slide-out animation completes before the fragment
        // goes away.
        clPayWallInfo.postDelayed({
            dismissCallback?.invoke()
            super.dismiss()
        }, animDuration)
    }

    /**
     * No dim, since the dialog draws its own full-screen video background.
     */
    override fun getDimAmount(): Float {
        return 0F
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        val mAct = activity ?: return
        HomeSpCache.payWallShown = true
        var clPayWallInfo = requireView().findViewById<ConstraintLayout>(R.id.clPayWallInfo)
        slideInTop(clPayWallInfo)
        var flPayWallRoot = requireView().findViewById<FrameLayout>(R.id.flPayWallRoot)
        // adjustLayout is posted so it runs after a layout pass, when flPayWallRoot.height is
        // measured; the cutout's top plus bottom safe insets are passed as the reserved height, or
        // 0 without a cutout.
        ViewCompat.setOnApplyWindowInsetsListener(flPayWallRoot) { _, insets ->
            val displayCutout = insets.displayCutout
            if (displayCutout != null) {
                val left = displayCutout.safeInsetLeft
                val top = displayCutout.safeInsetTop
                val right = displayCutout.safeInsetRight
                val bottom = displayCutout.safeInsetBottom
                flPayWallRoot.post { adjustLayout(this, top + bottom) }
            } else {
                flPayWallRoot.post { adjustLayout(this, 0) }
            }
            // The system window insets are consumed here, so they are not passed on to child
            // views.
            insets.consumeSystemWindowInsets()
        }
        // 设置背景视频
        val playerPayWall = requireView().findViewById<SaladBaseVideoView>(R.id.playerPayWall)
        playerPayWall.setVideoOnlyMode(true)
        playerPayWall.switchDecoder(0)
        playerPayWall.setRenderType(if (!isForeign) 1 else 0)
        playerPayWall.setAspectRatio(AspectRatio.AspectRatio_FILL_WIDTH)
        val source = DataSource()
        source.setRawId(if (isForeign) R.raw.paywall_foreign else R.raw.paywall_china)
        playerPayWall.setDataSource(source)
        if (isForeign) {
            // Rounded corners of 20dp, converted to pixels, are applied only to the foreign video.
            playerPayWall.setRoundRectShape(DensityUtils.dpToPx(20F).toFloat())
        }
        playerPayWall.setLooping(true)
        playerPayWall.start()
        playerPayWall.setOnPlayerEventListener(PlayerEventListener(this))

        if (isForeign) {
            // Google Pay is set up only in the foreign branch, with the current product id and the
            // host activity.
            PayManager.instance.initGooglePay(Product.getCurrentProductId(), mAct, null)
            requireView().findViewById<TextView>(R.id.tvFreeHint).text =
                context?.getString(R.string.pay_wall_title_google) ?: ""
            requireView().findViewById<TextView>(R.id.tvToPay).text =
                context?.getString(R.string.pay_wall_google_btn) ?: ""
            requireView().findViewById<ConstraintLayout>(R.id.clPayWallInfo)
                .setBackground(context?.let { ContextCompat.getDrawable(it, R.drawable.paywall_shape_bg) })
        } else {
            requireView().findViewById<TextView>(R.id.tvFreeHint).text =
                context?.getString(R.string.pay_wall_title_china) ?: ""
            requireView().findViewById<TextView>(R.id.tvToPay).text =
                context?.getString(R.string.guide_continue) ?: ""
            requireView().findViewById<ConstraintLayout>(R.id.clPayWallInfo)
                .setBackground(
                    ColorDrawable(
                        context?.let { ContextCompat.getColor(it, R.color.black) } ?: 0
                    )
                )
        }

        viewModel.productLiveData.observe(
            this,
            CallbackObserver(ProductSelectHandler(this))
        )
        // A default Product fills the price text until the query result arrives.
        updatePrice(Product())

        // The query runs in the view model's scope, not tied to the view's lifecycle.
        viewModel.viewModelScope.launch { ProductQueryCoroutine(viewModel).query() }

        // 点击事件
        clPayWallInfo.setOnClickListener(ThrottledClickListener(interval = 500))
        requireView().findViewById<AppCompatImageButton>(R.id.ivPayWallClose)
            .setOnClickListener(CloseClickListener(interval = 500, dialog = this))
        flPayWallRoot.setOnClickListener(ClickDismissListener(interval = 500, dialog = this))
        requireView().findViewById<AppCompatTextView>(R.id.tvSubPolicy)
            .setOnClickListener(
                PrivacyClickListener(
                    interval = 500,
                    dialog = this,
                    activity = mAct
                )
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvSubAgreement)
            .setOnClickListener(
                ProtocolClickListener(
                    interval = 500,
                    dialog = this,
                    activity = mAct
                )
            )
        requireView().findViewById<TextView>(R.id.tvToPay).setOnClickListener(
            BuyClickListener(
                interval = 500,
                dialog = this,
                activity = mAct
            )
        )
    }

    /**
     * Called from both onPause and onResume, so one view-show event is reported on every pause and
     * every resume, tagged "start_window_" plus the product name.
     */
    private fun reportStartWindow() {
        val product = "start_window_" + Product.productName()
        AdvanceStatistic.instance.reportViewShow(
            "home_page_start",
            mapOf("page" to product)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is created, with the same full-screen theme that
        // getTheme returns.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    /**
     * Playback is stopped before super.onDestroyView while the view still exists.
     */
    override fun onDestroyView() {
        // stop the background video
        requireView().findViewById<SaladBaseVideoView>(R.id.playerPayWall)
            ?.stopPlayback()
        dismissCallback = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The video is paused and resumed in step with the fragment lifecycle.
        requireView().findViewById<SaladBaseVideoView>(R.id.playerPayWall)
            .pause()
        reportStartWindow()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SaladBaseVideoView>(R.id.playerPayWall)
            .resume()
        reportStartWindow()
    }

    fun showPayDialog(mAct: FragmentActivity) {
        // A null value means no product has been delivered yet, which is reported as a network
        // error toast.
        val product = viewModel.productLiveData.value
        if (product != null) {
            PayDialog().apply {
                this.product = product
                // Cancelling the purchase dialog also dismisses the paywall, through the sliding
                // dismiss above.
                onCancelCallback = { this@PayWallDialog.dismiss() }
                onSuccessCallback = { refreshOnResult(this@PayWallDialog) }
            }.show(
                mAct.supportFragmentManager,
                PayDialog::class.java.name
            )
        } else {
            val errorNetwork = R.string.error_network
            ToastUtils.checkToastState()
            try {
                ToastUtils.checkToastState()
                // The message text is resolved through the context of the toast's own view.
                ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(errorNetwork))
            } catch (e: Resources.NotFoundException) {
                ToastUtils.show(errorNetwork.toString())
            }
        }
    }

    /**
     * The format string is chosen by isForeign and given product.price; with no context the format
     * is empty and so is the text.
     */
    fun updatePrice(product: Product) {
        requireView().findViewById<TextView>(R.id.tvPrice).apply {
            text = String.format(
                this@PayWallDialog.context?.getString(
                    if (isForeign) R.string.pay_wall_subtitle_google else R.string.pay_wall_subtitle_china
                ) ?: "",
                product.price
            )
        }
    }

    companion object {

        /**
         * Sizes the panel from the screen width and the root height. With width 1080, payWallH =
         * 1890; a foreign root of 2340 with 0 reserved and dp(30) = 90 gives availableH 2250, so
         * viewBottom and viewBg's bottom padding are both 360. Outside the foreign case,
         * availableH is the whole root height.
         */
        private fun adjustLayout(payWallDialog: PayWallDialog, navigationBarHeight: Int) {
            // Guards against the posted runnable running after the view has been destroyed.
            if (payWallDialog.view?.findViewById<FrameLayout>(R.id.flPayWallRoot) == null) {
                return
            }
            val payWallW = DensityUtils.screenWidth()
            // The video area is 1.75 times the screen width, in integer arithmetic.
            val payWallH = payWallW * 175 / 100
            var flPayWallRoot = payWallDialog.requireView().findViewById<FrameLayout>(R.id.flPayWallRoot)
            val height = flPayWallRoot.height
            val availableH =
                height - if (payWallDialog.isForeign) (navigationBarHeight + DensityUtils.dp(30)) else 0
            // 白区域调节, 大小, 位置
            val clPayWallInfoLayoutParams =
                (payWallDialog.requireView()
                    .findViewById<ConstraintLayout>(R.id.clPayWallInfo))
                    .layoutParams as FrameLayout.LayoutParams
            val viewBottomLayoutParams =
                payWallDialog.requireView()
                    .findViewById<View>(R.id.viewBottom)
                    .layoutParams as ConstraintLayout.LayoutParams
            clPayWallInfoLayoutParams.width = payWallW
            clPayWallInfoLayoutParams.height = availableH
            viewBottomLayoutParams.width = payWallW
            // If the root is shorter than payWallH plus the reserved space, this height is held
            // at zero, and the same value becomes viewBg's bottom padding below.
            viewBottomLayoutParams.height = (availableH - payWallH).coerceAtLeast(0)
            val bottomHeightLimit = viewBottomLayoutParams.height
            // Assigning layoutParams back requests a new layout; changing the fields alone would
            // not re-measure the views.
            viewBottomLayoutParams.let {
                payWallDialog.requireView()
                    .findViewById<View>(R.id.viewBottom)
                    .layoutParams = it
            }
            clPayWallInfoLayoutParams.let {
                payWallDialog.requireView()
                    .findViewById<ConstraintLayout>(R.id.clPayWallInfo)
                    .layoutParams = it
            }
            payWallDialog.requireView().findViewById<View>(R.id.viewBg).apply {
                // 背景
                setPaddingRelative(
                    paddingStart, paddingTop, paddingEnd, bottomHeightLimit
                )
            }
            // The close button's top padding is 16dp for the foreign version and 40dp otherwise.
            payWallDialog.requireView().findViewById<AppCompatImageButton>(R.id.ivPayWallClose).apply {
                // 关闭
                setPaddingRelative(
                    paddingStart, if (payWallDialog.isForeign) (DensityUtils.dp(16)) else DensityUtils.dp(40), paddingEnd, paddingBottom
                )
            }
        }

        /**
         * Sends a cancel event under fixed element and page ids, with the caller's action string.
         */
        fun reportCancel(payWallDialog: PayWallDialog, action: String) {
            AdvanceStatistic.instance.reportElementMap(hashMapOf<String, String>().apply {
                put("element_id", "homePage_start_vip_cancel")
                put("page", "homePage_start_vip")
                put("action", action)
            })
        }

        /**
         * The loading dialog is shown before the VIP refresh; PaySuccessHandler receives the
         * refresh result.
         */
        fun refreshOnResult(payWallDialog: PayWallDialog) {
            payWallDialog.showLoadingDialog()
            ConfigManager.refreshVipInfo(PaySuccessHandler(payWallDialog))
        }
    }
}
