/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. No payment is
 * made: pay() answers "cancelled" (resultStatus 6001), so an order stays unpaid. Only a test's own
 * call to answerNext() may set the answer of the next pay() call.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay() call answers with. */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus == null ? "6001" : nextStatus;
            nextStatus = null;
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
