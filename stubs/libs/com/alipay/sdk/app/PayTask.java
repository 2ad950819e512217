/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app), which no registry serves
 * here. Billing stand-in: no Alipay app or service is reached and nothing is paid; pay answers
 * at once with the SDK's result string for a payment the user cancelled (resultStatus 6001).
 * Only code among the tests sets answerPaid, which makes it answer resultStatus 9000 with the
 * order string and success="true" as the result; the app never does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Test switch: when true pay answers resultStatus 9000 instead of 6001. */
    public static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** Result string in the form resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
