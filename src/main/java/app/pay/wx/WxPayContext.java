/*
 * Holds the shared state of a WeChat Pay request: the launching activity, the pay way (fixed to
 * WxPay) and the listener. The state lives on one instance reached through SingletonHolder. A
 * static helper copies a WxPayInfo into a PayReq.
 */
package app.pay.wx;

import android.app.Activity;

import app.pay.flow.PaymentListener;
import app.pay.flow.PaymentManager;
import app.pay.flow.result.WxPayInfo;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WxPayContext {

    public Activity activity;

    public PaymentManager.PayWay payway = PaymentManager.PayWay.WxPay;

    public PaymentListener callback;


    /**
     * The nested holder is initialized on first access to instance, so the shared object is
     * created only when first used.
     */
    public static class SingletonHolder {
        public static WxPayContext instance = new WxPayContext();
    }


    /**
     * Any exception raised while copying fields is swallowed and the partly filled request is
     * still returned, so null comes back only if the PayReq constructor itself throws.
     */
    public static PayReq buildPayReq(WxPayInfo payInfo) {
        PayReq req = null;
        try {
            req = new PayReq();
            req.appId = payInfo.getAppId();
            req.partnerId = payInfo.getPartnerId();
            req.prepayId = payInfo.getPrepayId();
            req.nonceStr = payInfo.getNonceStr();
            req.timeStamp = payInfo.getTimeStamp();
            req.packageValue = payInfo.getPackageValue();
            req.sign = payInfo.getSign();
            req.extData = payInfo.getExtData();
        } catch (Exception e) {
        }
        return req;
    }

}
