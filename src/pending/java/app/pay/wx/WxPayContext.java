package app.pay.wx;

import android.app.Activity;

import app.pay.flow.PaymentListener;
import app.pay.flow.PaymentManager;
import app.pay.flow.result.WxPayInfo;

/**
 * Holds the activity and listener set by the most recent registerWeChat call, plus a fixed WxPay
 * payway.
 */
public class WxPayContext {

    public Activity activity;

    public PaymentManager.PayWay payway = PaymentManager.PayWay.WxPay;

    public PaymentListener callback;


    /**
     * instance is created when SingletonHolder is first accessed.
     */
    public static class SingletonHolder {
        public static WxPayContext instance = new WxPayContext();
    }


    /**
     * Copies every WxPayInfo field; if a getter throws, the partly filled request is still
     * returned.
     */
    public static e.w.a.a.e.a_2 buildPayReq(WxPayInfo payInfo) {
        e.w.a.a.e.a_2 req = null;
        try {
            req = new e.w.a.a.e.a_2();
            req.c = payInfo.getAppId();
            req.d = payInfo.getPartnerId();
            req.e = payInfo.getPrepayId();
            req.f = payInfo.getNonceStr();
            req.g = payInfo.getTimeStamp();
            req.h = payInfo.getPackageValue();
            req.i = payInfo.getSign();
            req.j = payInfo.getExtData();
        } catch (Exception e) {
        }
        return req;
    }

}
