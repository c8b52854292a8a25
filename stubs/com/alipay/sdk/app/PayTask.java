// Stand-in for the Alipay SDK's PayTask (not served): the Alipay app is not reachable here, so a
// payment ends as cancelled by the user ("6001", unpaid), unless a test's own call answers the next
// payment as paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set only by a test: the next payment answers paid. */
    private static volatile boolean nextPaid;

    public static void answerNextPaid() {
        nextPaid = true;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
