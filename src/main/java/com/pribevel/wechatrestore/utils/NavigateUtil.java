/*
 * Static helpers that build explicit Intents for the app's screens, attach the values each screen
 * reads as string-keyed extras, and start them; three helpers show purchase prompts instead. The
 * extra keys are literals written here, so each must match exactly the key the target activity
 * reads. Enum arguments travel as their name() strings rather than as objects. Only some helpers
 * set FLAG_ACTIVITY_NEW_TASK, so the rest should be called with an Activity context. The dialog
 * helpers route their positive button to goBuyProductActivity, which sets that flag and so can
 * start from any Context.
 */
package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.ChatMessageActivity;
import com.pribevel.wechatrestore.ui.activities.ContactInfoActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.FileByExtensionListActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.ImageListActivity;
import com.pribevel.wechatrestore.ui.activities.ImageViewActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.OcrTranslateActivity;
import com.pribevel.wechatrestore.ui.activities.OrderStatusActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredImageActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredVideoActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredVoiceActivity;
import com.pribevel.wechatrestore.ui.activities.WatermarkSettingActivity;
import com.pribevel.wechatrestore.ui.activities.WebViewActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NavigateUtil {

    /**
     * Passes the page title and address under the plain "title" and "url" keys; no task flag is
     * set, so the caller's context should be an Activity.
     */
    public static void goWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void goSystemVideoViewActivity(Context context,String videoPath) {
        // The path is parsed as-is, so a bare filesystem path yields a Uri with no scheme; it is
        // not turned into a file or content Uri here.
        Uri uri = Uri.parse(videoPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.v("URI:::::::::",uri.toString());
        // The fixed video/mp4 type decides which installed players are offered; if no app can
        // handle the intent, startActivity throws ActivityNotFoundException.
        intent.setDataAndType(uri,"video/mp4");
        context.startActivity(intent);
    }

    /**
     * The chat screen receives the conversation id under the "talker" key.
     */
    public static void goChatMessageActivity(Context context, String talker) {
        Intent intent = new Intent();
        intent.setClass(context, ChatMessageActivity.class);
        intent.putExtra("talker", talker);
        context.startActivity(intent);
    }

    /**
     * The contact screen receives the account name under the "username" key.
     */
    public static void goContactInfoActivity(Context context, String username) {
        Intent intent = new Intent();
        intent.setClass(context, ContactInfoActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Single-image form: the viewer gets only this path and the recovered flag, with no
     * "allImagePaths" list to page through.
     */
    public static void goImageViewActivity(Context context, String imgpath, boolean isRecoverd) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        intent.putExtra("imgpath", imgpath);
        intent.putExtra("isRecoverd", isRecoverd);
        context.startActivity(intent);
    }

    public static void goImageViewActivity(Context context, String imgpath, boolean isRecoverd, List<File> allImages) {
        Intent intent = new Intent();
        intent.setClass(context, ImageViewActivity.class);
        intent.putExtra("imgpath", imgpath);
        intent.putExtra("isRecoverd", isRecoverd);
        // File objects are not put into the Intent, so each is reduced to its absolute path; with
        // a null list the extra is left out and the Intent matches the one the three-argument
        // overload builds.
        if (allImages != null) {
            ArrayList<String> allImagePaths = new ArrayList<>();
            for (File f : allImages) {
                allImagePaths.add(f.getAbsolutePath());
            }
            intent.putStringArrayListExtra("allImagePaths", allImagePaths);
        }
        context.startActivity(intent);
    }

    public static void goFileByExteionListActivity(Context context, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setClass(context, FileByExtensionListActivity.class);
        // The enum goes in as its name() string, so a constant FOO arrives as "FOO" and can be
        // turned back with AbilityEnum.valueOf on the receiving side.
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goFileByExteionListActivity(Context context, AbilityEnum convertType,
                                                   String title, List<String> searchDirs) {
        Intent intent = new Intent();
        // putStringArrayListExtra takes an ArrayList, so the caller's List is copied first; a null
        // searchDirs throws NullPointerException here before anything is started.
        ArrayList<String> dirs = new ArrayList<>(searchDirs);

        intent.setClass(context, FileByExtensionListActivity.class);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.putStringArrayListExtra("EXTRA_SEARCH_DIRS", dirs);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }

    public static void goImageListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageListActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredImageActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredImageActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredVoiceActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredVoiceActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredVideoActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredVideoActivity.class);
        context.startActivity(intent);
    }

    public static void goRecoveredDocumentActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecoveredDocumentActivity.class);
        context.startActivity(intent);
    }
    /**
     * Opens the purchase screen preset to the TYPE_ZIXUN product number, with no "title" extra and
     * no task flag, unlike goBuyProductActivity.
     */
    public static void goBuyZixunActivity(Context context) {
        Intent intent = new Intent();
        intent.putExtra("producttypeno", ProductTypeEnum.TYPE_ZIXUN.getTypeno());
        intent.setClass(context, BuyVipActivity.class);
        context.startActivity(intent);
    }

    public static void goBuyProductActivity(Context context, ProductTypeEnum productTypeEnum, String title) {
        Intent intent = new Intent();
        intent.putExtra("producttypeno", productTypeEnum.getTypeno());
        intent.putExtra("title", title);
        intent.setClass(context, BuyVipActivity.class);
        // NEW_TASK lets this start from a non-Activity Context, such as the dialog callbacks
        // below; setFlags replaces any flags set earlier rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goOcrTranslateActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        // Like the two completion screens below, this passes the task id as a long under
        // "EXTRA_TASK_ID" plus the ability name, and sets NEW_TASK so it can be called from
        // outside an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, OcrTranslateActivity.class);
        context.startActivity(intent);
    }

    public static void goMainActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DocMainActivity.class);
        // NEW_TASK keeps this usable from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goOrderStatusActivity(Context context, String viptypename, float viptypeprice, String payorder) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ARG_VIP_TYPE_NAME", viptypename);
        // The price goes in as a float extra, so the receiver has to read it with getFloatExtra;
        // reading it as a double returns the default value instead.
        intent.putExtra("ARG_VIP_TYPE_PRICE", viptypeprice);
        intent.putExtra("ARG_PAY_ORDER", payorder);
        intent.setClass(context, OrderStatusActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same extras and flag as goOcrFileCompleteActivity; only the target screen differs.
     */
    public static void goConvertFileCompleteActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, ConvertFileCompleteActivity.class);
        context.startActivity(intent);
    }

    public static void goOcrFileCompleteActivity(Context context, long taskId, AbilityEnum convertType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TASK_ID", taskId);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        intent.setClass(context, OcrFileCompleteActivity.class);
        context.startActivity(intent);
    }

    public static void goConvertFileSelectActivity(Context context, AbilityEnum convertType, ArrayList<String> filePaths, ArrayList<ContentResolveFile> files) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        // Both lists are optional and each extra is added only when its list is non-null, so the
        // select screen can receive paths, resolver files, both, or neither.
        if (filePaths != null) {
            intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", filePaths);
        }
        if (files != null) {
            // ContentResolveFile items go in as Parcelables, which putParcelableArrayListExtra
            // requires of its elements.
            intent.putParcelableArrayListExtra("EXTRA_CONTENT_RESOLOVE_FILE_LSIT", files);
        }
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    /**
     * Three-argument image form: only the URIs are passed, with no path list.
     */
    public static void goConvertFileSelectActivityForImage(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS", imageUris);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    public static void goOcrFileSelectActivity(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris, ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setClass(context, OcrFileSelectActivity.class);
        // Unlike goConvertFileSelectActivity, both lists are put without a null check, so a null
        // argument is stored as a null extra rather than left out.
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS", imageUris);
        intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", imagePaths);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    /**
     * Same extras as goOcrFileSelectActivity, but sent to the convert select screen instead of the
     * OCR one.
     */
    public static void goConvertFileSelectActivityForImage(Context context, AbilityEnum convertType, ArrayList<Uri> imageUris, ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertFileSelectActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_IMAGE_URIS", imageUris);
        intent.putStringArrayListExtra("EXTRA_FILE_PATH_LSIT", imagePaths);
        intent.putExtra("EXTRA_CONVERT_TYPE", convertType.name());
        context.startActivity(intent);
    }

    /**
     * Request code 200 is fixed, so the calling activity's onActivityResult must check for 200 to
     * get the edited stamp parameters back.
     */
    public static void goWatermarkSettingActivity(Activity context, StampParam stampParam) {
        // startActivityForResult is only available on an Activity, which is why this helper takes
        // one; the result comes back to that Activity under the request code constant declared on
        // ConvertFileSelectActivity.
        Intent intent = new Intent();
        intent.setClass(context, WatermarkSettingActivity.class);
        intent.putExtra("EXTRA_STAMP_PARAM", stampParam);
        context.startActivityForResult(intent, ConvertFileSelectActivity.REQUEST_CODE_WATERMARK_SETTING);
    }

    /**
     * The zip screen receives the archive location under "EXTRA_ZIP_FILE_PATH".
     */
    public static void goZipImageListActivity(Context context, String zipFilePath) {
        Intent intent = new Intent();
        intent.setClass(context, ZipImageListActivity.class);
        intent.putExtra("EXTRA_ZIP_FILE_PATH", zipFilePath);
        context.startActivity(intent);
    }

    public static void goFileViewActivity(Context context, String filepath, boolean canRecoverFile, boolean isFromRecovered){
        Intent intent = new Intent();
        // The path uses the plain "filepath" key while the two flags use ARG_ keys; each must
        // match what FileViewActivity reads.
        intent.putExtra("filepath", filepath);
        intent.putExtra("ARG_CAN_RECOVER_FILE", canRecoverFile);
        intent.putExtra("ARG_IS_FROM_RECOVERED", isFromRecovered);
        intent.setClass(context, FileViewActivity.class);
        context.startActivity(intent);
	}

    public static void showBuyVipTip(Context context, ProductTypeEnum productType, String dlgTitle, String dlgContent, String buyVipTitle) {
        // Positive opens the purchase screen for productType titled buyVipTitle, negative
        // dismisses; autoDismiss(true) closes the dialog after either button, and
        // canceledOnTouchOutside(false) keeps a tap outside the dialog from closing it.
        new MaterialDialog.Builder(context)
                .title(dlgTitle)
                .content(dlgContent)
                .positiveText("购买会员")
                .negativeText("先看看再说")
                .onPositive((d, w) -> NavigateUtil.goBuyProductActivity(context, productType, buyVipTitle))
                .onNegative((d, w) -> d.dismiss())
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    public static void showBuyVipTip(Context context, ProductTypeEnum productType, String buyVipTitle) {
        // Convenience form that supplies a fixed generic title and message, leaving only the
        // product and the purchase-screen title to the caller.
        showBuyVipTip(context, productType, "温馨提示", "购买会员后才能进行操作", buyVipTitle);
    }

    public static void showBuyVoiceVipTip(Context context, String buyVipTitle) {
        // Same dialog setup as showBuyVipTip, but with fixed text about the three-play limit for
        // non-members and the product fixed to TYPE_VOICE_RECOVER; this method only shows the
        // prompt and does no play counting itself.
        new MaterialDialog.Builder(context)
                .title("温馨提示")
                .content("非会员用户每个音频只能免费试听三次,该音频您已听过三次.\n如需继续试听和恢复, 请购买会员后再操作.")
                .positiveText("购买会员")
                .negativeText("先看看再说")
                .onPositive((d, w) -> NavigateUtil.goBuyProductActivity(context, ProductTypeEnum.TYPE_VOICE_RECOVER, buyVipTitle))
                .onNegative((d, w) -> d.dismiss())
                .autoDismiss(true)
                .canceledOnTouchOutside(false)
                .show();
    }
}
