// Stands in for Alipay's payment SDK (com.alipay.sdk.app.PayTask). There is no Alipay and no
// network: pay() answers at once, in Alipay's form resultStatus={..};memo={..};result={..}, with
// 6001, cancelled by the user, so nothing is ever paid. Only test code may set sPaidForTest, to
// have it answer 9000 (paid) with the order and success="true" as the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** For tests only: answer payments as paid. */
    public static volatile boolean sPaidForTest = false;

    public PayTask(Activity activity) {
    }

    /** Alipay's pay blocks until the user is done, so the app calls it off the main thread. */
    public String pay(String orderInfo) {
        if (sPaidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
