/*
 * Implements PayChannel with two payment paths. The Alipay path runs PayTask.pay synchronously,
 * parses the raw result and maps its resultStatus to a PayResult, which it delivers through
 * onSuccess, onCancel or onFailure. The WeChat path registers the app id, checks that WeChat is
 * installed and that its supported API level is at least 620823552, stores the listener on the
 * shared WxPayContext and sends a PayReq. On success it does not call the listener itself. Every
 * PayResult carries a result code and the pay way, and the message text is read from string
 * resources.
 */
package app.pay2;

import android.app.Activity;
import android.text.TextUtils;

import app.pay.channel.parse.PayResultParser;
import app.pay.wx.WxPayContext;
import app.pay.flow.PayChannel;
import app.pay.flow.PaymentListener;
import app.pay.flow.PaymentManager;
import app.pay.flow.model.PayResult;
import app.pay.flow.result.WxPayInfo;

import com.alipay.sdk.app.PayTask;
import com.dormelia.salad.account.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayManager implements PayChannel {

    /**
     * Outcome table: empty payInfo gives onFailure with code 18, status "9000" gives onSuccess
     * with code 0, "8000" gives onSuccess with code 8000, "6001" gives onCancel with code 1, and
     * any other status gives onFailure with code 6.
     */
    @Override
    public void pay(Activity activity, String payInfo, PaymentListener callback) {
        final PaymentManager.PayWay payWay = PaymentManager.PayWay.AliPay;
        PayTask alipay = new PayTask(activity);
        PayResult payResult;
        // Fails fast, before the SDK is called, when payInfo is null or empty.
        if (TextUtils.isEmpty(payInfo)) {
            // Both are required because the message text comes from activity resources, and if
            // either is null the outcome is dropped without notice.
            if (callback != null && activity != null) {
                payResult = PayResult.obtain(activity
                        .getString(R.string.paylib_result_paramer_empty));
                payResult.setResultCode(18);
                payResult.setPayway(payWay);
                callback.onFailure(payResult);
            }
            return;
        }

        String result;
        synchronized (alipay) {
            // Blocks until the Alipay SDK returns its raw result string, and the second argument
            // is passed straight to the SDK.
            result = alipay.pay(payInfo, true);
        }
        // The parser exposes status and memo, and memo is copied into ext on every branch except
        // success.
        PayResultParser parser = new PayResultParser(result);
        String resultStatus = parser.status;

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            if (callback != null && activity != null) {
                payResult = PayResult.obtain(activity.getString(R.string.paylib_result_success));
                payResult.setResultCode(0);
                payResult.setPayway(payWay);
                payResult.setStatus(9000);
                payResult.setSourceResult(result);
                callback.onSuccess(payResult);
            }
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果还在等待确认
            if (TextUtils.equals(resultStatus, "8000")) {
                // A pending payment is reported through onSuccess with status 8000, so a listener
                // tells it apart from a confirmed one (status 9000) by the status field.
                if (callback != null && activity != null) {
                    payResult = PayResult.obtain(activity.getString(R.string.paylib_result_paying));
                    payResult.setResultCode(8000);
                    payResult.setExt(parser.memo);
                    payResult.setStatus(8000);
                    payResult.setExt(parser.memo);
                    payResult.setSourceResult(result);
                    payResult.setPayway(payWay);
                    callback.onSuccess(payResult);
                }
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 用户中途取消
                if (callback != null && activity != null) {
                    payResult = PayResult.obtain(activity.getString(R.string.paylib_result_canel));
                    payResult.setResultCode(1);
                    payResult.setPayway(payWay);
                    payResult.setStatus(6001);
                    payResult.setExt(parser.memo);
                    payResult.setSourceResult(result);
                    callback.onCancel(payResult);
                }
            } else {
                // 其他值
                if (callback != null && activity != null) {
                    // This branch also catches a null status, because TextUtils.equals(null,
                    // "9000") is false on each comparison above.
                    payResult = PayResult.obtain(activity.getString(R.string.paylib_result_error));
                    payResult.setResultCode(6);
                    payResult.setPayway(payWay);
                    payResult.setExt(parser.memo);
                    payResult.setSourceResult(result);
                    callback.onFailure(payResult);
                }
            }
        }
    }

    /**
     * Checks run in order: not installed gives code 10, an API level below the threshold gives
     * code 11, otherwise the request is sent, and an exception gives code 6.
     */
    @Override
    public void registerWeChat(Activity activity, WxPayInfo payInfo, PaymentListener callback) {
        WxPayContext context;
        // The lock covers only the read of the holder's field, not the writes to activity and
        // callback that follow.
        synchronized (WxPayContext.class) {
            context = WxPayContext.SingletonHolder.instance;
        }
        // Set first because every failure message below reads its text through context.activity.
        context.activity = activity;
        String appId = payInfo.getAppId();
        boolean isModify = false;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, isModify);
        // 向微信注册应用
        api.registerApp(payInfo.getAppId());
        PayResult payResult;
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                payResult = PayResult.obtain(context.activity.getString(R.string.paylib_result_noinstall_wx));
                payResult.setResultCode(10);
                payResult.setPayway(context.payway);
                callback.onFailure(payResult);
            }
        } else if (!(api.getWXAppSupportAPI() >= 620823552)) {
            if (callback != null) {
                payResult = PayResult.obtain(context.activity.getString(R.string.paylib_result_nosupport_wx));
                payResult.setResultCode(11);
                payResult.setPayway(context.payway);
                callback.onFailure(payResult);
            }
        } else {
            // Stored only once both checks pass, so an earlier failure leaves any previous
            // listener on the shared context in place.
            context.callback = callback;
            try {
                PayReq req = WxPayContext.buildPayReq(payInfo);
                // A null request means PayReq construction failed, and then nothing is sent and
                // the listener gets no call.
                if (req != null) {
                    api.sendReq(req);
                }
            } catch (Exception ex) {
                if (callback != null) {
                    payResult = PayResult.obtain(context.activity.getString(R.string.paylib_result_error));
                    payResult.setResultCode(6);
                    payResult.setPayway(context.payway);
                    payResult.setExt(ex.toString());
                    callback.onFailure(payResult);
                }
            }
        }
    }

}
