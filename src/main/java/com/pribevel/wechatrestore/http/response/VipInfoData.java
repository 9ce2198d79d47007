package com.pribevel.wechatrestore.http.response;

/**
 * The user's membership as one name ("普通用户" without one).
 */
public class VipInfoData {
    String vipname;

    public String getVipname() {
        return vipname;
    }
}
