package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (payment SDK, not served): no payment is ever made, so payV2
 * answers resultStatus "4000" (payment failed: the order stays unpaid). Only code among the
 * tests (same package, under src/test) may change the answer, through {@link #resultStatus}.
 */
public class PayTask {
    static final String UNPAID = "4000";
    /** The status payV2 answers; package-private so that only test code can set it. */
    static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the map keys Alipay uses: resultStatus and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", "");
        return answer;
    }
}
