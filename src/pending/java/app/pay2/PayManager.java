package app.pay2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.pay.channel.parse.PayResultParser;
import app.pay.wx.WxPayContext;
import app.pay.flow.PayChannel;
import app.pay.flow.PaymentListener;
import app.pay.flow.PaymentManager;
import app.pay.flow.result.PayResult;
import app.pay.flow.result.WxPayInfo;

import us.renbenix.paylibwxalipay.R;

/**
 * PayChannel that runs the Alipay and WeChat flows and reports each outcome to a PaymentListener.
 */
public class PayManager implements PayChannel {

    @Override
    public void pay(Activity activity, String payInfo, PaymentListener callback) {
        final PaymentManager.PayWay payWay = PaymentManager.PayWay.AliPay;
        e.d.d.a.d alipay = new e.d.d.a.d(activity);
        PayResult payResult;
        // Empty or null payInfo fails with result code 18 before the payment SDK is called;
        // without both callback and activity nothing is reported.
        if (TextUtils.isEmpty(payInfo)) {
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
            result = alipay.e(new e.d.d.h.a_2(alipay.a, payInfo, "pay"), payInfo, true);
        }
        // The raw result string is split into status and memo; the raw string is also kept as the
        // source result.
        PayResultParser parser = new PayResultParser(result);
        String resultStatus = parser.status;

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // Success is reported with code 0 and status 9000, and only when both callback and
            // activity are present.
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
                PayResult result8000 = new PayResult("支付结果确认中");
                if (callback != null) {
                    callback.onSuccess(result8000);
                }
                if (callback != null && activity != null) {
                    payResult = e.e.b.a.a_2.b0(activity, R.string.paylib_result_paying, 8000);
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
                    // A cancel goes to onCancel with code 1, not to onFailure.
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
                    // Any other status, including a null one, fails with code 6 and passes memo as
                    // ext.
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
     * Registers the app id with the WeChat client, checks that it is installed and new enough,
     * then sends the pay request.
     */
    @Override
    public void registerWeChat(Activity activity, WxPayInfo payInfo, PaymentListener callback) {
        WxPayContext context;
        // WxPayContext is one shared instance, so a second call overwrites the activity of a
        // pending one.
        synchronized (WxPayContext.class) {
            context = WxPayContext.SingletonHolder.instance;
        }
        context.activity = activity;
        String appId = payInfo.getAppId();
        boolean isModify = false;
        e.w.a.a.f.a_2 wxApi = e.q.b.a.b.b.c.f0(activity, appId, isModify);
        String registerAppId = payInfo.getAppId();
        e.w.a.a.f.d api = (e.w.a.a.f.d) wxApi;
        // 向微信注册应用
        if (!e.q.b.a.b.b.c.C3(api.a, "com.tencent.mm", api.c_3)) {
            Log.e("MicroMsg.SDK.WXApiImplV10", "register app failed for wechat app signature check failed");
        } else {
            Log.d("MicroMsg.SDK.WXApiImplV10", "registerApp, appId = " + registerAppId);
            if (registerAppId != null) {
                api.b = registerAppId;
            }
            Log.d("MicroMsg.SDK.WXApiImplV10", "registerApp, appId = " + registerAppId);
            if (registerAppId != null) {
                api.b = registerAppId;
            }
            Log.d("MicroMsg.SDK.WXApiImplV10", "register app " + api.a.getPackageName());
            String content = "weixin://registerapp?appid=" + api.b;
            Context appContext = api.a;
            if (appContext == null) {
                Log.e("MicroMsg.SDK.MMessage", "send fail, invalid argument");
            } else if (!e.q.b.a.b.b.c.e("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER")) {
                String permission = null;
                if (!e.q.b.a.b.b.c.e("com.tencent.mm")) {
                    permission = "com.tencent.mm.permission.MM_MESSAGE";
                }
                Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
                String packageName = appContext.getPackageName();
                intent.putExtra("_mmessage_sdkVersion", 620823552);
                intent.putExtra("_mmessage_appPackage", packageName);
                intent.putExtra("_mmessage_content", content);
                intent.putExtra("_mmessage_support_content_type", 0L);
                intent.putExtra("_mmessage_checksum", e.q.b.a.b.b.c.f(content, 620823552, packageName));
                appContext.sendBroadcast(intent, permission);
                Log.d("MicroMsg.SDK.MMessage", "send mm message, intent=" + intent + ", perm=" + permission);
            } else {
                Log.e("MicroMsg.SDK.MMessage", "send fail, action is null");
            }
        }
        PayResult payResult;
        // Not installed fails with code 10, a version below 620823552 with code 11; neither path
        // sends a request.
        if (!api.a()) {
            if (callback != null) {
                payResult = e.e.b.a.a_2.b0(context.activity,
                        R.string.paylib_result_noinstall_wx, 10);
                payResult.setPayway(context.payway);
                callback.onFailure(payResult);
            }
        } else if (!(api.d() >= 620823552)) {
            if (callback != null) {
                payResult = e.e.b.a.a_2.b0(context.activity,
                        R.string.paylib_result_nosupport_wx, 11);
                payResult.setPayway(context.payway);
                callback.onFailure(payResult);
            }
        } else {
            // The callback is stored only on this path; the failure paths above report directly
            // and leave the stored one unchanged.
            context.callback = callback;
            try {
                e.w.a.a.e.a_2 req = WxPayContext.buildPayReq(payInfo);
                if (req != null) {
                    api.f(req);
                }
            } catch (Exception ex) {
                // Exceptions while building or sending the request fail with code 6 and the
                // exception text as ext.
                if (callback != null) {
                    payResult = e.e.b.a.a_2.b0(context.activity,
                            R.string.paylib_result_error, 6);
                    payResult.setPayway(context.payway);
                    payResult.setExt(ex.toString());
                    callback.onFailure(payResult);
                }
            }
        }
    }

}
