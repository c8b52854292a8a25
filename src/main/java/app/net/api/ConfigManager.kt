/*
 * Keeps the account state (user, VIP status and global config as LiveData) in one lazily created
 * ConfigManager, reached through the companion SaladAccountHolder. A login runs on an IO
 * coroutine: a token, passed in or read from SaladSpCache, fetches the user, then refreshVip works
 * out VIP status from a subscription purchase or from the backend, and only then does login report
 * success. refreshVip and checkSubs share the volatile refreshing flag, so a new refresh waits for
 * one in flight. updateVipTracking then pushes each VIP result into AppConfig and analytics. Most
 * callbacks are delivered on the main thread through launchMain.
 */
package app.net.api

import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import androidx.lifecycle.MutableLiveData
import advance.statistic.AdvanceStatistic
import app.common.AppContextHolder
import app.common.FileUtils
import app.common.StorageDirs
import app.config.AppConfig
import app.pay.PayManager
import com.common.util.ext.format
import com.common.util.ext.launchIo
import com.common.util.ext.launchMain
import com.common.util.ext.toDate
import com.dormelia.salad.core.R
import com.dormelia.salad.core.data.CommSP
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.growingio.android.sdk.collection.AbstractGrowingIO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import us.renbenix.bigdata.utils.BDLocalUtils
import java.util.Calendar
import java.util.Date

class ConfigManager {


    /**
     * Set by refreshVip just before the backend call and by checkSubs before billing setup, and
     * cleared when either gets its result. It is volatile so the polling loop in refreshVip,
     * running on another thread, sees the change.
     */
    @Volatile
    private var refreshing: Boolean = false


    /**
     * Public Lazy, so the repository is built on first access through repository.
     */
    val repositoryLazy = lazy { AccountApiRepository() }

    val repository: AccountApiRepository get() = repositoryLazy.value

    /**
     * Runs in this order: delete every cache directory, clear the session through refreshSession,
     * blank the stored project id, then clear the GrowingIO user id.
     */
    fun logout() {
        StorageDirs.cacheDirs.forEach {
            FileUtils.deleteFile(it)
        }
        refreshSession()
        CommSP.lastProjectId = ""
        AbstractGrowingIO.getInstance().clearUserId()
    }

    fun clearSession() {
        ClearSessionJob(this).clear()
    }

    /**
     * Blocks the calling thread in runBlocking until clearSession returns, so logout continues
     * only after the session is cleared.
     */
    fun refreshSession(callback: (() -> Unit)? = null) {
        runBlocking {
            this@ConfigManager.clearSession()
        }
    }

    /**
     * Written with postValue from refreshVip or checkSubs; getVipInfo and isVip read its current
     * value.
     */
    val vipInfo = MutableLiveData<VipInfo>()

    /**
     * Set by login only after the VIP refresh succeeds; isLoggedIn and waitForLogin treat a
     * non-null value as logged in.
     */
    val userInfo = MutableLiveData<UserInfo>()

    /**
     * Nullable, so getGlobalConf may return null.
     */
    val globalConf = MutableLiveData<GlobalConf?>()

    /**
     * Counts consecutive failed backend VIP checks across refreshVip calls, and goes back to 0
     * once the failure is reported.
     */
    @Volatile
    var retryCount: Int = 0

    /**
     * Filled from the fetched user in login (empty when it has no id) and sent to the backend by
     * refreshVip.
     */
    @Volatile
    var userId: String = ""




    /**
     * Uses ts, or the stored token when ts is null or empty. With neither, it reports (false, -1,
     * not-logged-in) straight from the IO coroutine, with no network call. A fetch failure reports
     * the SaladException code and message, or -1 with a generic code-error string.
     */
    fun login(ts: String?, onResponse: ((Boolean, Int, String) -> Unit)?) {
        launchIo {
            var useToken = ts
            if (useToken.isNullOrEmpty()) {
                useToken = SaladSpCache.userToken
                if (useToken.isEmpty()) {
                    val msg =
                        AppContextHolder.appContext.getString(R.string.account_login_not)
                    onResponse?.invoke(false, -1, msg)
                    return@launchIo
                }
            }
            repository.getUserInfo(useToken).onSuccess { data ->
                userId = data.id.orEmpty()
                // The user is published only inside this callback, so a fetched user whose VIP
                // refresh fails is reported as a network error and userInfo stays unset.
                refreshVip { vip ->
                    if (vip) {
                        AppConfig.userInfo = data
                        userInfo.postValue(data)
                        launchMain {
                            onResponse?.invoke(
                                true,
                                200,
                                AppContextHolder.appContext
                                    .getString(R.string.account_login_success)
                            )
                        }
                    } else {
                        launchMain {
                            onResponse?.invoke(
                                false,
                                -1,
                                AppContextHolder.appContext
                                    .getString(R.string.error_network)
                            )
                        }
                    }
                }
            }.onFailure { e ->
                launchMain {
                    if (e is SaladException) {
                        onResponse?.invoke(false, e.errCode, e.msg)
                    } else {
                        onResponse?.invoke(
                            false,
                            -1,
                            AppContextHolder.appContext
                                .getString(R.string.account_code_error)
                        )
                    }
                }
            }
        }
    }


    /**
     * Subscription products go to checkSubs; other products ask the backend with userId, the
     * stored token and the device eId (empty when there is none). Example: with retryCount 0, a
     * failure starts a new refreshVip and bumps the count to 1. The fourth failure in a row
     * (retryCount 3) reports false and resets the count to 0.
     */
    fun refreshVip(onResponse: ((success: Boolean)->Unit)?) {
        launchIo {
            // a refresh already running ends first, so this caller still gets its answer
            while (refreshing) kotlinx.coroutines.delay(20)
            if (ProductList.Product.isSubs()) {
                checkSubs(onResponse)
                return@launchIo
            }
            val eId = BDLocalUtils.getEid(AppContextHolder.appContext) ?: ""
            val token = SaladSpCache.userToken
            // Set only after the subscription branch, because checkSubs sets the flag itself.
            refreshing = true
            repository.checkVipInfoSuspend(
                userId,
                token,
                eId,
                1
            ).onSuccess { data ->
                vipInfo.postValue(data)
                launchMain {
                    onResponse?.invoke(true)
                }
                SaladAccountHolder.updateVipTracking(data)
                refreshing = false
            }.onFailure {
                refreshing = false
                // Retries up to three times before reporting the failure.
                if (retryCount < 3) {
                    refreshVip(onResponse)
                    retryCount++
                } else {
                    launchMain {
                        onResponse?.invoke(false)
                    }
                    retryCount = 0
                }
            }
        }
    }


    /**
     * Works out VIP state locally from the billing purchase record instead of the backend, inside
     * the callback passed to PayManager.initGooglePay; refreshing stays true until that callback
     * runs.
     */
    private fun checkSubs(onResponse: ((success: Boolean) -> Unit)?) {
        val subsPrId = ProductList.Product.subsPrId()
        refreshing = true
        PayManager.initGooglePay(subsPrId, AppContextHolder.appContext) {
            val purchaseState = google.BillingUtils.getPurchaseState(subsPrId)
            val purchaseTime = google.BillingUtils.getPurchaseTime(subsPrId)
            val sTyp = VipInfo.getVipType(purchaseState)
            // The subscription counts as valid for one year from the purchase time.
            val instance = Calendar.getInstance()
            instance.time = Date(purchaseTime)
            instance.add(Calendar.YEAR, 1)
            // Expiry as Unix seconds in a string. For example, a purchaseTime of 1,000,000,000,000
            // ms plus a 365-day year gives "1031536000".
            val expires =
                instance.time.time.div(1000).toString()
            val vip = VipInfo(expires, sTyp)
            vipInfo.postValue(vip)
            launchMain {
                onResponse?.invoke(true)
            }
            SaladAccountHolder.updateVipTracking(vip)
            refreshing = false
        }
    }

    /**
     * Static entry point; every member works on the single instance returned by getInstance.
     */
    companion object SaladAccountHolder {

        /**
         * Runs FetchCouponConfigJob for couponCode against the shared instance on an IO coroutine,
         * passing null as its third argument.
         */
        fun redeemCoupon(couponCode: String = "", onResponse: ((Boolean)->Unit)?=null) {
            getInstance().apply {
                launchIo {
                    FetchCouponConfigJob(this@apply, couponCode, null).fetch()
                }
            }
        }

        fun refreshVipInfo(onResponse: ((Boolean) -> Unit)?) {
            getInstance().refreshVip(onResponse)
        }

        /**
         * Copies the VIP result into AppConfig, then reports to AdvanceStatistic and GrowingIO. An
         * expired VIP also gets its expiry reported as a yyyyMMdd date.
         */
        private fun updateVipTracking(vipInfo: VipInfo) {
            AppConfig.vipInfo = vipInfo
            if (isVip()) {
                AdvanceStatistic.reportStatusAndSetup(mapOf("vip_type" to "每年"))
            }
            if (getVipInfo()?.isExpireVip() == true) {
                val time = getInstance().vipInfo.value?.expires?.toDate()
                val date = time?.format("yyyyMMdd")
                AdvanceStatistic.reportStatusAndSetup(mapOf("vip_expiration" to date.orEmpty()))
            }
            val isGif = getInstance().userInfo.value?.member?.isGiftVip == true
            // Priority order: a gift member from userInfo, then an active VIP, then an expired
            // VIP, otherwise Free. For example, an expired non-gift user is tagged VipOver.
            val vipType = if (isGif) "VipGift" else if (isVip()) {
                "VIP"
            } else {
                if (getVipInfo()?.isExpireVip() == true) {
                    "VipOver"
                } else {
                    "Free"
                }
            }
            val gioUserInfo = JSONObject().apply {
                put("Startup_user_vip_type", vipType)
            }
            AbstractGrowingIO.getInstance().setVisitor(gioUserInfo)
        }


        fun getUserInfo(): UserInfo? {
            return getInstance().userInfo.value
        }

        fun getVipInfo(): VipInfo? {
            return getInstance().vipInfo.value
        }

        fun getGlobalConf(): GlobalConf? {
            return getInstance().globalConf.value
        }

        /**
         * A user counts as logged in only once login has published userInfo, which happens after a
         * successful VIP check.
         */
        fun isLoggedIn(): Boolean {
            return getInstance().userInfo.value != null
        }

        /**
         * False when no VIP info has been loaded.
         */
        fun isVip(): Boolean {
            return getVipInfo()?.isActiveVip() ?: false
        }


        private val lazyInstance = lazy { ConfigManager() }

        /**
         * Same object as getInstance(); the JvmName exposes this getter to Java as sharedInstance.
         */
        val instance: ConfigManager
            @JvmName("sharedInstance") get() = lazyInstance.value

        fun getRepository(manager: ConfigManager): AccountApiRepository = manager.repository

        /**
         * Starts an anonymous session: the backend issues a session token for this device, which
         * is stored and then used to log in.
         */
        fun register(onResponse: ((Boolean, Int, String) -> Unit)?) {
            launchIo {
                // The token is stored before login, and login also receives it directly. A null
                // sessionToken is stored as empty and passed to login as null, so login falls back
                // to the stored token.
                RegisterSuspend(getInstance().repository).onSuccess {
                    SaladSpCache.userToken = it.sessionToken ?: ""
                    getInstance().login(it.sessionToken, onResponse)
                }.onFailure {
                    launchMain { onResponse?.invoke(false, -1, it.message.orEmpty()) }
                }
            }
        }

        /** Renews the stored session token and logs in with it (FetchSessionTokenJob). */
        fun refresh(onResponse: ((Boolean, Int, String?) -> Unit)? = null) {
            launchIo {
                FetchSessionTokenJob(getInstance(), onResponse).fetch()
            }
        }

        /**
         * Kotlin's lazy is synchronized by default, so every thread gets the same ConfigManager.
         */
        fun getInstance(): ConfigManager {
            return lazyInstance.value
        }

        /** Asks the server to send an SMS code to the phone (SendSmsCodeCoroutine). */
        fun sendCodeRequest(phone: String, countryCode: Int, onResponse: ((Boolean, Int, String) -> Unit)?) {
            launchIo {
                SendSmsCodeCoroutine(getInstance(), phone, countryCode, onResponse).execute()
            }
        }

        /** Logs in with the phone and the SMS code it received (LoginWithSmsCoroutine). */
        fun verifyCodeRequest(phone: String, countryCode: Int, code: String, onResponse: ((Boolean, Int, String) -> Unit)?) {
            launchIo {
                LoginWithSmsCoroutine(getInstance(), phone, countryCode, code, onResponse).execute()
            }
        }
    }

    /** Suspends until a user is logged in. */
    suspend fun waitForLogin() {
        // Polls every 100 ms with no timeout, so it returns only once userInfo is set or the
        // coroutine is cancelled.
        while (userInfo.value == null) kotlinx.coroutines.delay(100)
    }
}
