package com.pribevel.wechatrestore.http.response;

/**
 * One entry of the recent-history notice: who (a masked contact), what, and when (epoch ms).
 */
public class RecoverHistoryData {
    String contactPhone;
    String recoverDesc;
    long time;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }

    public long getTime() {
        return time;
    }
}
