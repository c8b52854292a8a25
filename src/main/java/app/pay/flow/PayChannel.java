/*
 * Implemented by app.pay2.PayManager, which PaymentManager calls from its executor thread with a
 * listener that posts to the main thread.
 */
package app.pay.flow;

import android.app.Activity;

import app.pay.flow.result.WxPayInfo;

/**
 * A pay app's channel: Alipay takes the signed order string, WeChat Pay the order's pay request.
 */
public interface PayChannel {

    void pay(Activity activity, String payInfo, PaymentListener callback);

    void registerWeChat(Activity activity, WxPayInfo payInfo, PaymentListener callback);
}
