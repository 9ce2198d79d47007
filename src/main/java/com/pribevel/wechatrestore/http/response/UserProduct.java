package com.pribevel.wechatrestore.http.response;

import java.util.Date;

/**
 * A product the user bought: its product type, whether it is still valid, and, for a
 * time-limited one, when it expires.
 */
public class UserProduct {
    int productTypeNo;
    boolean valid;
    boolean limitTime;
    Date expireTime;

    public int getProductTypeNo() {
        return productTypeNo;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isLimitTime() {
        return limitTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }
}
