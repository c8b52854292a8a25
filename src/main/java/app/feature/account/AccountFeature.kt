/*
 * Declares the account operations as an interface; the SaladFeature annotation gives a fully
 * qualified implementing class name and the key "account". Login, session, VIP, phone-login and
 * account checks report back through optional callbacks, and some of those callbacks carry an
 * access flag, a status code and a message. Login and VIP state can be read directly as Booleans,
 * an Int and nullable objects, or observed through LiveData. The default methods near the end only
 * forward to checkLogin, openTemplateUnlock, openTemplatePurchase or startLoginForFragment, so
 * they behave exactly as the implementation makes those calls behave.
 */
package app.feature.account

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.dormelia.salad.core.modle.GlobalConf
import com.dormelia.salad.core.modle.UserInfo
import com.dormelia.salad.core.modle.VipInfo
import com.dormelia.salad.feature_annotation_processor.SaladFeature

@SaladFeature(impl = "com.dormelia.salad.account.AccountFeature", name = "account")
interface AccountFeature {

    val globalConf: GlobalConf?

    /**
     * 检查是否登录
     */
    fun isLoggedIn(): Boolean

    val userInfo: UserInfo?

    /**
     * 检查是否登录状态, 如果没有登录, 则弹窗登录
     */
    fun checkLogin(context: FragmentActivity, showLogin: Boolean, onResponse: (() -> Unit)?)

    /**
     * 通过activity使用startActivityForResult启动登录
     */
    fun loginForActivityResult(activity: Activity, requestCode: Int)

    /**
     * 通过Fragment使用startActivityForResult启动登录
     */
    fun startLoginForFragment(fragment: Fragment, requestCode: Int)

    /**
     * 登出当前账号
     */
    fun clearSession(onResponse: (() -> Unit)?)

    fun openTemplatePurchase(context: FragmentActivity, templateId: String, fromSource: String)

    fun openTemplateUnlock(context: FragmentActivity, templateId: String, fromSource: String)

    val loginState: Int

    fun observeLoginStatus(onResponse: ((Boolean) -> Unit)?)

    @Throws(InterruptedException::class)
    fun waitForLogin(onResponse: (() -> Unit)?)

    /**
     * 弹窗支付会员
     */
    fun purchaseVip(context: FragmentActivity, onResponse: (() -> Unit)?)

    /**
     * 检查手机登录状态
     */
    fun checkPhoneLogin(onResponse: ((access:Boolean, status:Int, message:String?)->Unit)?)

    /**
     * 验证账号是否有效
     */
    fun verifyAccount(onResponse: ((access:Boolean, status:Int, message:String?)->Unit)?)

    val vipInfoLiveData:LiveData<VipInfo>

    val userInfoLiveData:LiveData<UserInfo>

    fun refreshVip(onResponse: (() -> Unit)?)

    /**
     * 是否是vip
     */
    fun isVip(): Boolean

    /**
     * 绑定手机
     */
    fun bindMobile(callNumber: Int, mobileNumber: String): Boolean

    /** The member row: the VIP dialog for a VIP, else the VIP page. */
    fun open(context: FragmentActivity, templateId: String, fromSource: String) = openTemplateUnlock(context, templateId, fromSource)

    fun openVipPage(context: FragmentActivity, templateId: String, fromSource: String) = openTemplatePurchase(context, templateId, fromSource)

    /** Shows the login dialog when no one is logged in. */
    fun requireLogin(context: FragmentActivity, templateId: String, fromSource: String) = checkLogin(context, true, null)

    /**
     * Forwards to checkLogin with showLogin fixed to true and passes onResponse through unchanged,
     * so it runs the same check that shows the login dialog.
     */
    fun openAccountSettings(context: FragmentActivity, onResponse: (() -> Unit)?) = checkLogin(context, true, onResponse)

    /**
     * Forwards the same fragment and requestCode to startLoginForFragment, so it launches that
     * login flow and not anything else.
     */
    fun selectNationCode(fragment: Fragment, requestCode: Int) = startLoginForFragment(fragment, requestCode)

    /** Logs out on the server and clears the session. */
    fun logout(onResponse: (() -> Unit)?)

    /** Null destroys the account on the server and logs out. */
    fun setUserInfo(userInfo: UserInfo?)
}
