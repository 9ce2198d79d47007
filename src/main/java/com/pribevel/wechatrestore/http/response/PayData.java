package com.pribevel.wechatrestore.http.response;

/**
 * The order the server creates for a payment: its number and the signed order string that is
 * handed to Alipay.
 */
public class PayData {
    String payorderno;
    String payorder;

    public String getPayorderno() {
        return payorderno;
    }

    public String getPayorder() {
        return payorder;
    }
}
