package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (payment SDK, not served): no payment is ever made, so payV2
 * answers resultStatus "4000" (payment failed: the order stays unpaid). Only code among the
 * tests may change the answer, through setResultStatusForTest.
 */
public class PayTask {
    private static final String UNPAID = "4000";
    private static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the map keys Alipay uses: resultStatus, result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", "");
        answer.put("memo", "");
        return answer;
    }

    /** For tests only: the status the next payV2 calls answer; null restores unpaid. */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? UNPAID : status;
    }
}
