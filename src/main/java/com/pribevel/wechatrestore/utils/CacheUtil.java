package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.AppConfig;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.util.List;

/**
 * The last successful login, kept in the app's preferences, and the membership checks that answer
 * from its user products: a check passes only for a valid product of its product type.
 */
public class CacheUtil {
    static final String PREFS_NAME = "user_cache";
    static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_DATA = "login_data";

    static SharedPreferences prefs() {
        return WxRApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null before the first successful login.
     */
    public static LoginData getLoginData() {
        String json = prefs().getString(KEY_LOGIN_DATA, null);
        return json == null ? null : GsonUtil.fromJson(json, LoginData.class);
    }

    public static void setLoginData(LoginData loginData, String password) {
        prefs().edit()
                .putString(KEY_LOGIN_DATA, GsonUtil.toJson(loginData))
                .putString(KEY_PASSWORD, password)
                .commit();
    }

    /**
     * Replaces the cached login's products, e.g. after a purchase.
     */
    public static void setUserProducts(List<UserProduct> userProducts) {
        LoginData loginData = getLoginData();
        if (loginData != null) {
            loginData.setUserProducts(userProducts);
            prefs().edit().putString(KEY_LOGIN_DATA, GsonUtil.toJson(loginData)).commit();
        }
    }

    /**
     * Empty before the first successful login.
     */
    public static String getToken() {
        LoginData loginData = getLoginData();
        return loginData == null || loginData.getToken() == null ? "" : loginData.getToken();
    }

    private static boolean hasValidProduct(ProductTypeEnum productType) {
        LoginData loginData = getLoginData();
        if (loginData == null || loginData.getUserProducts() == null) {
            return false;
        }
        for (UserProduct userProduct : loginData.getUserProducts()) {
            if (userProduct.getProductTypeNo() == productType.getTypeno() && userProduct.isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A member of the ability's product type may use it without the non-member limits.
     */
    public static boolean canUse(AbilityEnum ability) {
        return hasValidProduct(ability.getProductType());
    }

    public static boolean isOcrCommonVip() {
        return hasValidProduct(ProductTypeEnum.TYPE_OCR_COMMON);
    }

    public static boolean canRecoverFile() {
        return hasValidProduct(ProductTypeEnum.TYPE_FILE_RECOVER);
    }

    public static boolean canRecoverImage() {
        return hasValidProduct(ProductTypeEnum.TYPE_IMAGE_RECOVER);
    }

    public static boolean canRecoverVideo() {
        return hasValidProduct(ProductTypeEnum.TYPE_VIDEO_RECOVER);
    }

    public static boolean canRecoverVoice() {
        return hasValidProduct(ProductTypeEnum.TYPE_VOICE_RECOVER);
    }

    /**
     * Chat records are readable with any recovery membership: the chat and contact screens sell
     * the file, video and voice recovery services for it.
     */
    public static boolean canViewChat() {
        return canRecoverFile() || canRecoverImage() || canRecoverVideo() || canRecoverVoice();
    }

    /**
     * True until AppConfig.FREE_EXPIRE_TIME (epoch seconds) has passed.
     */
    public static boolean isFreeTime() {
        return System.currentTimeMillis() / 1000 < AppConfig.FREE_EXPIRE_TIME;
    }
}
