// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). No payment can be made here: payV2 answers
// that the payment was not made (resultStatus "6001", the user left the payment). Only a test's own call to
// answerPaidForTest(true) makes it answer paid ("9000"); nothing in the app or the launcher calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean answerPaid;

    /** For tests only: whether payV2 answers that the payment went through. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's (call it off the main thread); answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
