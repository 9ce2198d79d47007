/*
 * Checks that CacheUtil's membership answers follow the products cached for the signed-in user.
 * Before sign-in nothing is allowed, the token is empty and it is not free time; after signIn only
 * unexpired products count, and each check looks only at its own product type. DocServer hands the
 * products out, and a new one counts only once setUserProducts stores the list fetched again from
 * HttpManager.
 */
package com.pribevel.wechatrestore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.server.DocServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The membership checks answer from the cached login's valid products of their own type.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    /**
     * One day in milliseconds, for expiry dates a day before or after now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void membershipNeedsAValidProductOfItsType() {
        DocServer server = DocServer.ensureStarted();
        assertFalse(CacheUtil.canUse(AbilityEnum.WORD_TO_PDF));
        assertEquals("", CacheUtil.getToken());
        assertFalse(CacheUtil.isFreeTime());

        String user = UserUtil.getUsername();
        // The OCR product has a null expiry and still counts below; the file-recover one ended a
        // day ago and does not.
        server.giveProduct(user, ProductTypeEnum.TYPE_OCR_COMMON, null);
        server.giveProduct(user, ProductTypeEnum.TYPE_FILE_RECOVER, new Date(System.currentTimeMillis() - DAY));
        DocTestSupport.signIn();
        assertTrue(CacheUtil.isOcrCommonVip());
        assertTrue(CacheUtil.canUse(AbilityEnum.OCR_COMMON_TEXT));
        // OCR membership does not reach other abilities such as image to PDF.
        assertFalse(CacheUtil.canUse(AbilityEnum.IMAGE_TO_PDF));
        assertFalse(CacheUtil.canRecoverFile());
        assertFalse(CacheUtil.canViewChat());

        // A purchase refreshes the cached products, as the buy screen does.
        server.giveProduct(user, ProductTypeEnum.TYPE_VIDEO_RECOVER, new Date(System.currentTimeMillis() + DAY));
        // Fetches the user's current products from DocServer and replaces the cached list with
        // them.
        CacheUtil.setUserProducts(HttpManager.getUserProducts().getData());
        assertTrue(CacheUtil.canRecoverVideo());
        // canViewChat turns true with video recovery as the only recovery product, where it was
        // false with only the expired file one.
        assertTrue(CacheUtil.canViewChat());
        assertFalse(CacheUtil.canRecoverImage());
        assertFalse(CacheUtil.canRecoverVoice());
        assertTrue(CacheUtil.isOcrCommonVip());
    }
}
