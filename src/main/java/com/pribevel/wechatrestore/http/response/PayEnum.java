package com.pribevel.wechatrestore.http.response;

/**
 * Payment platforms; the server knows each by its code ("payplatformno").
 */
public enum PayEnum {
    ALIPAY(1);

    private int paycode;

    PayEnum(int paycode) {
        this.paycode = paycode;
    }

    public int getPaycode() {
        return paycode;
    }
}
