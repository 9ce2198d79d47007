/*
 * Plain data holder for the login response: the account name and token, app and backup download
 * URLs, file-size and page-count limits with separate non-VIP values, VIP details, the user's
 * products, a support contact and a package config. Every setter returns this, so a response can
 * be filled in one chain of calls. Callers read it back through CacheUtil.getLoginData, and
 * DocMainActivity takes getPackageConfig from it to decide whether the document and OCR tabs are
 * shown, treating a null config as showing both.
 */
package com.pribevel.wechatrestore.http.response;

import java.util.List;

public class LoginData {

    String username;
    String token;
    String appUrl;
    String huaweiBackupApkUrl;
    /**
     * These int limits default to 0 when never set, unlike the object fields below, which stay
     * null.
     */
    int maxFileSize;
    int noVipMaxFileSize;
    int noVipMaxPageCount;
    VipInfoData vipinfo;
    /**
     * The getter returns this same list reference, so changes made through it change this object.
     */
    List<UserProduct> userProducts;
    /**
     * 客服qq
     */
    String kefuqq;
    PackageConfig packageConfig;

    public String getUsername() {
        return username;
    }

    public LoginData setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getKefuqq() {
        return kefuqq;
    }

    public LoginData setKefuqq(String kefuqq) {
        this.kefuqq = kefuqq;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginData setToken(String token) {
        this.token = token;
        return this;
    }

    public VipInfoData getVipinfo() {
        return vipinfo;
    }

    public LoginData setVipinfo(VipInfoData vipinfo) {
        this.vipinfo = vipinfo;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public LoginData setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getHuaweiBackupApkUrl() {
        return huaweiBackupApkUrl;
    }

    public LoginData setHuaweiBackupApkUrl(
            String huaweiBackupApkUrl) {
        this.huaweiBackupApkUrl = huaweiBackupApkUrl;
        return this;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public LoginData setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public int getNoVipMaxFileSize() {
        return noVipMaxFileSize;
    }

    public LoginData setNoVipMaxFileSize(int noVipMaxFileSize) {
        this.noVipMaxFileSize = noVipMaxFileSize;
        return this;
    }

    public int getNoVipMaxPageCount() {
        return noVipMaxPageCount;
    }

    public LoginData setNoVipMaxPageCount(int noVipMaxPageCount) {
        this.noVipMaxPageCount = noVipMaxPageCount;
        return this;
    }

    public List<UserProduct> getUserProducts() {
        return userProducts;
    }

    public LoginData setUserProducts(List<UserProduct> userProducts) {
        this.userProducts = userProducts;
        return this;
    }

    public PackageConfig getPackageConfig() {
        return packageConfig;
    }

    public LoginData setPackageConfig(PackageConfig packageConfig) {
        this.packageConfig = packageConfig;
        return this;
    }
}
