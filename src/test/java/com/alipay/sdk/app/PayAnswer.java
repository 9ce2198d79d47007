package com.alipay.sdk.app;

/** Test-only switch of the Alipay stand-in's answer; null restores unpaid. */
public final class PayAnswer {

    private PayAnswer() {
    }

    public static void set(String status) {
        PayTask.resultStatus = status == null ? PayTask.UNPAID : status;
    }
}
