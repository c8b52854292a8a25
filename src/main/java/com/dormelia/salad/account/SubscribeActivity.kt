package com.dormelia.salad.account

import android.app.Activity
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.net.api.ConfigManager
import com.dormelia.salad.core.arch.CoreActivity
import salad.base.core.common.channel.ContractLinks
import com.dormelia.salad.core.dialog.PayDialog
import com.dormelia.salad.core.modle.ProductList
import app.pay.PayManager
import app.shared.core.base.pay.PayStateHolder
import app.subscribe.PlayerEventListener
import app.subscribe.PriceSpanLambda
import app.subscribe.PaySuccessHandler
import app.subscribe.showLoadingContinuation
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.span.updateText
import com.dormelia.salad.core.webview.WebViewActivity
import com.chenenyu.router.annotation.Route
import com.common.ui.ext.dp
import com.common.util.ext.launchMain
import com.hjq.toast.ToastUtils
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import kotlinx.android.synthetic.main.subscribe_activity.*
import android.graphics.Paint

@Route("salad://vipPage")
class SubscribeActivity : CoreActivity(R.layout.subscribe_activity) {

    val viewModel by viewModels<SubscribeViewModel>()
    /**
     * Created on first access and reused afterwards. It is set so that neither back nor an outside
     * touch dismisses it.
     */
    val loadingDialog2 by lazy {
        SaladLoadingDialog.open(this) {
            it.cancelable = false
            it.canceledOnTouchOutside = false
        }
    }
    var pageName2 = "vip_page"

    /**
     * Read only by shouldReportPageCost here, where it decides whether page cost is reported.
     */
    var enableStatusBar = true

    companion object {
        const val DEFAULT_POS = 0

        @JvmStatic
        fun start2(context: Activity, templateId: String, fromSource: String) {
            val intent = Intent(context, SubscribeActivity::class.java)
            intent.putExtra("template_id", templateId)
            intent.putExtra("from_source", fromSource)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.sub_bottom_in, R.anim.anima_no)
        }

        @JvmStatic
        fun finishAfterPay(activity: SubscribeActivity) {
            // The paid flag is set first, before the loading indicator is launched and the VIP
            // info refresh starts.
            PayStateHolder.paid = true
            launchMain { showLoadingContinuation(activity) }
            ConfigManager.refreshVipInfo(PaySuccessHandler(activity))
        }
    }

    override fun finish() {
        super.finish()
        // Must follow super.finish() so that it applies to this activity's exit transition.
        overridePendingTransition(R.anim.anima_no, R.anim.sub_bottom_out)
    }

    override fun getPageName(): String {
        return pageName2
    }

    override fun shouldReportPageCost(): Boolean {
        return enableStatusBar
    }

    override fun observeVipInfo() {
        super.observeVipInfo()
        // Every new selected product rebuilds the price text. initData first draws it from a
        // default Product until a value arrives.
        viewModel.selectedProduct.observeData {
            tvSubPrice.updateText(PriceSpanLambda(this, it))
        }
        // Billing is set up only when VIP is enabled, which is also the only case in which
        // StartClickListener calls PayManager.pay.
        if (ProductList.Product.isVipEnabled) {
            PayManager.initBilling(ProductList.Product.productIds(), this, null)
        }
        ConfigManager.refresh()
        // The request runs in the view model's scope, so it is cancelled if the view model is
        // cleared.
        viewModel.requestProductList()
    }

    override fun initViews() {
        // Missing extras become empty strings, so templateId and fromSource are never null.
        intent?.let {
            viewModel.templateId = it.getStringExtra("template_id") ?: ""
            viewModel.fromSource = it.getStringExtra("from_source") ?: ""
        }
    }

    override fun initData() {
        playerSubscribe.apply {
            setVideoOnlyMode(true)
            switchDecoder(1)
            setRenderType(0)
            setAspectRatio(AspectRatio.AspectRatio_FILL_WIDTH)
            // The video source is the bundled vip_banner raw resource.
            setDataSource(DataSource().apply { setRawId(R.raw.vip_banner) })
            setOnPlayerEventListener(PlayerEventListener(this@SubscribeActivity))
        }
        tvSubPrice.updateText(PriceSpanLambda(this, ProductList.Product()))
        // The strike-through flag is set on the whole view's paint, so it covers all of its text,
        // the links included.
        tvSubExplain.paintFlags = tvSubExplain.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        tvSubExplain.updateText {
            append(getString(R.string.sub_vip_notice1))
            color = ContextCompat.getColor(this@SubscribeActivity, R.color.sub_vip_hint)
            addSpacing(5)
            append(getString(R.string.core_contract_privacy))
            // Opens the privacy URL in the in-app web view, titled with the same string as the
            // link text.
            appendClickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@SubscribeActivity,
                        ContractLinks.privacyUrl(),
                        getString(R.string.core_contract_privacy)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(
                        this@SubscribeActivity,
                        R.color.sub_vip_notice
                    )
                    // Replaces ClickableSpan's default link styling: sub_vip_notice color and no
                    // underline. The protocol link below repeats this.
                    ds.isUnderlineText = false
                }
            })
            addSpacing(5)
            append(getString(R.string.sub_vip_notice3))
            addSpacing(5)
            color = ContextCompat.getColor(this@SubscribeActivity, R.color.sub_vip_hint)
            append(getString(R.string.core_contract_protocol))
            appendClickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@SubscribeActivity,
                        ContractLinks.protocolUrl(),
                        getString(R.string.core_contract_protocol)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(
                        this@SubscribeActivity,
                        R.color.sub_vip_notice
                    )
                    ds.isUnderlineText = false
                }
            })
        }
        btnSubStart.updateText {
            append(getString(R.string.sub_vip_start))
            // The second line with the free-trial hint appears only when VIP is enabled, matching
            // the trial branch in StartClickListener.
            if (ProductList.Product.isVipEnabled) {
                newLine()
                append(getString(R.string.sub_free_hint))
                size = 12
                bold = true
            }
        }
        ivSubBack.setOnClickListener(BackClickListener(this))
        btnSubStart.setOnClickListener(StartClickListener(this))
    }

    override fun onSafeInsetsChanged(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // A zero top inset falls back to 29dp. For example, insets of (0, 0, 0, 48) give top
        // padding 29dp and bottom padding 48.
        clSubscribe.setPadding(left, if (top == 0) 29.dp else top, right, bottom)
    }

    override fun onDestroy() {
        playerSubscribe?.stopPlayback()
        super.onDestroy()
    }

    /**
     * Lets onResume start playback only on the first resume. Later resumes leave the player as
     * onStop left it.
     */
    private var pendingPlay = true

    override fun onResume() {
        super.onResume()
        if (pendingPlay) {
            // Posted to the player view so that start runs after the current resume pass rather
            // than inside it.
            playerSubscribe.post {
                // state 6: playback completed
                if (playerSubscribe.state != 6) {
                    playerSubscribe.start()
                }
            }
            // Cleared right after posting, so returning from another screen does not queue a
            // second start.
            pendingPlay = false
        }
    }

    override fun onStop() {
        super.onStop()
        // An unfinished video is jumped to its end on stop. Because pendingPlay is already false,
        // it is not started again on return.
        if (playerSubscribe.state != 6) {
            playerSubscribe.seekTo(playerSubscribe.duration)
        }
    }

    fun showPayDialog() {
        // Without a selected product, the network-error toast is shown instead of the dialog.
        viewModel.selectedProduct.value?.let { product ->
            PayDialog().apply {
                this.product = product
                // Dialog success goes through the same finishAfterPay path that the companion
                // exposes statically.
                onSuccessCallback = {
                    finishAfterPay(this@SubscribeActivity)
                }
            }.show(supportFragmentManager, PayDialog::class.java.name)
        } ?: ToastUtils.show(R.string.error_network)
    }
}
