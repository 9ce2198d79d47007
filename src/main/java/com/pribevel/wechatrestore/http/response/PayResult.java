package com.pribevel.wechatrestore.http.response;

import java.util.Map;

/**
 * Alipay's answer to payV2, read from its map: "resultStatus" (9000 paid, 6001 cancelled,
 * 6002 network error, others not paid) and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
