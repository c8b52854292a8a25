// Stand-in for the Alipay SDK's PayTask (not served): the Alipay app is not reachable here, so a
// payment ends as cancelled by the user ("6001", unpaid), unless a test's own call answers the next
// payment as paid ("9000"); then, as Alipay tells the merchant's server, the stand-in server learns
// that the order (out_trade_no of the order string) is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set only by a test: the next payment answers paid. */
    private static volatile boolean nextPaid;

    public static void answerNextPaid() {
        nextPaid = true;
    }

    /**
     * The activity and isShowPayLoading are ignored and pay() returns at once; the real PayTask
     * opens Alipay and blocks until the payment ends.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        java.util.regex.Matcher order = java.util.regex.Pattern.compile("out_trade_no=([^&]+)").matcher(orderInfo);
        if (paid && order.find()) server.StubServer.markPaid(order.group(1));
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
