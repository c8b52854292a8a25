/*
 * Implements the account feature by forwarding to ConfigManager, SaladSpCache and PhoneValidator,
 * and by opening the login, country code, purchase and VIP screens. Login and VIP state are read
 * from ConfigManager, and the stored user token comes from SaladSpCache when a login is needed.
 * Refresh, logout and session clearing are started with launchIo, so their callbacks come from the
 * launched block rather than before the method returns.
 */
package app.subscribe

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.feature.account.AccountFeature
import app.net.api.ConfigManager
import app.net.api.FetchAccountCoroutine
import app.net.api.LogoutCoroutine
import app.subscribe.country.PhoneValidator
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.account.country.CountryCodeSelectActivity
import com.dormelia.salad.account.dialog.LoginDialog
import com.dormelia.salad.account.dialog.VipDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.common.util.ext.launchIo
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import java.util.Locale
import kotlinx.coroutines.runBlocking

internal class AccountBridge : AccountFeature {
    override val loginState: Int get() {
        // Calling code of the device locale's country
        return PhoneValidator.getPhoneUtil().getCountryCodeForRegion(Locale.getDefault().country)
    }

    override val vipInfoLiveData: LiveData<VipInfo> get() = ConfigManager.instance.vipInfo

    /**
     * Logs in with the stored token and passes resultCallback, which may be null, straight to
     * ConfigManager.login.
     */
    override fun verifyAccount(resultCallback: ((Boolean, Int, String?) -> Unit)?) {
        ConfigManager.instance.login(
            SaladSpCache.userToken,
            resultCallback
        )
    }

    override val globalConf: GlobalConf? get() = ConfigManager.getGlobalConf()

    /**
     * Login starts at the country code picker, and its result comes back to the fragment's
     * onActivityResult under requestCode.
     */
    override fun startLoginForFragment(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(
            Intent(
                fragment.context,
                CountryCodeSelectActivity::class.java
            ), requestCode
        )
    }

    /**
     * Runs callback by whichever path applies. If already logged in, it runs at once. If a token
     * is stored, a silent re-login runs behind a loading dialog that cannot be cancelled, and
     * callback runs after login answers. With no token, showLogin true opens LoginDialog and runs
     * callback when it is dismissed, while false runs callback without logging in.
     */
    override fun checkLogin(
        context: FragmentActivity,
        showLogin: Boolean,
        callback: (() -> Unit)?
    ) {
        val manager = ConfigManager.instance
        if (ConfigManager.isLoggedIn()) {
            callback?.invoke()
            return
        }
        val token = SaladSpCache.userToken
        if (token.isNotEmpty()) {
            val dialog: SaladLoadingDialog? = SaladLoadingDialog.open(context) {
                it.cancelable = false
                it.canceledOnTouchOutside = false
            }
            dialog?.show()
            // All three result values are ignored, so a failed token login still goes on to
            // callback.
            manager.login(token) { _, _, _ ->
                dialog?.dismiss()
                callback?.invoke()
            }
            return
        }

        if (showLogin) {
            purchaseVip(context, callback)
        } else {
            callback?.invoke()
        }
    }

    override fun refreshVip(callback: (() -> Unit)?) {
        launchIo {
            ConfigManager.instance.refreshVip { callback?.invoke() }
        }
    }

    override fun openTemplatePurchase(
        context: FragmentActivity,
        templateId: String,
        fromSource: String
    ) {
        SubscribeActivity.start2(context, templateId, fromSource)
    }

    /**
     * A VIP gets a dialog showing the current VipInfo; everyone else is sent to the purchase
     * screen for templateId.
     */
    override fun openTemplateUnlock(
        context: FragmentActivity,
        templateId: String,
        fromSource: String
    ) {
        if (isVip()) {
            VipDialog().apply {
                vipInfo = ConfigManager.getVipInfo()
            }.also {
                it.show(context.supportFragmentManager, "javaClass")
            }
        } else {
            openTemplatePurchase(context, templateId, fromSource)
        }
    }

    override fun bindMobile(countryCode: Int, mobileNumber: String): Boolean {
        return PhoneValidator.isValidMobile(countryCode, mobileNumber)
    }

    /**
     * runBlocking holds the calling thread until ConfigManager.waitForLogin finishes, so callback
     * then runs on that same thread.
     */
    override fun waitForLogin(callback: (() -> Unit)?) {
        runBlocking { ConfigManager.instance.waitForLogin() }
        callback?.invoke()
    }

    override val userInfoLiveData: LiveData<UserInfo> get() = ConfigManager.instance.userInfo

    override fun isVip(): Boolean {
        return ConfigManager.isVip()
    }

    override fun isLoggedIn(): Boolean {
        return ConfigManager.isLoggedIn()
    }

    override val userInfo: UserInfo? get() = ConfigManager.getUserInfo()

    override fun loginForActivityResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            Intent(activity, CountryCodeSelectActivity::class.java),
            requestCode
        )
    }

    /**
     * callback runs only after clearSession returns, inside the same launched block.
     */
    override fun clearSession(callback: (() -> Unit)?) {
        launchIo {
            ConfigManager.instance.clearSession()
            callback?.invoke()
        }
    }

    override fun checkPhoneLogin(resultCallback: ((Boolean, Int, String?) -> Unit)?) {
        launchIo {
            ConfigManager.refresh(resultCallback)
        }
    }

    /**
     * Shows LoginDialog and runs callback when it is dismissed, which is how checkLogin continues
     * after a manual login.
     */
    override fun purchaseVip(context: FragmentActivity, callback: (() -> Unit)?) {
        LoginDialog().apply {
            onDismissCallback = {
                callback?.invoke()
            }
        }.also {
            it.show(context.supportFragmentManager, "javaClass")
        }
    }

    /**
     * Maps each userInfo update to a logged-in flag where non-null means logged in; LiveData
     * requires observeForever to be called on the main thread.
     */
    override fun observeLoginStatus(listener: ((Boolean) -> Unit)?) {
        ConfigManager.instance.userInfo.observeForever { listener?.invoke(it != null) }
    }

    override fun logout(onResponse: (() -> Unit)?) {
        launchIo {
            LogoutCoroutine(ConfigManager.instance, onResponse).execute()
        }
    }

    /**
     * Only a null argument does anything here: it starts a background account fetch through
     * FetchAccountCoroutine with no callback.
     */
    override fun setUserInfo(userInfo: UserInfo?) {
        if (userInfo == null) {
            launchIo {
                FetchAccountCoroutine(ConfigManager.instance, null).fetch()
            }
        }
    }
}
