package com.pribevel.wechatrestore.http.response;

/**
 * The server's state of one order, as the text that describes it (e.g. "未支付").
 */
public class OrderStatusData {
    String statusDesc;

    public String getStatusDesc() {
        return statusDesc;
    }
}
