/*
 * Walks the OCR path from start to finish. The OCR tab opens the Matisse picker, the picked images
 * go to OcrFileSelectActivity, and recognition there opens OcrFileCompleteActivity with one page
 * of text per image. That screen pages through the text, exports to Word and opens
 * OcrTranslateActivity. The local DocServer recognises and translates, and the task row's saved
 * file holds the pages joined by PAGE_BREAKER. The helpers chain in order: openOcrTab, pick,
 * recognise, then savedPath.
 */
package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static com.pribevel.wechatrestore.DocTestSupport.db;
import static com.pribevel.wechatrestore.DocTestSupport.signIn;
import static com.pribevel.wechatrestore.DocTestSupport.tapTab;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.OcrFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.OcrTranslateActivity;
import com.pribevel.wechatrestore.ui.fragments.OCRFragment;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.UserUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * Text recognition from the OCR tab to the translated pages, against the server stand-in,
 * which recognises one page per uploaded image.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrFlowTest {
    /**
     * This is the separator that saved and exported files place between pages, taken from
     * DocServer.
     */
    private static final String PAGE_BREAKER = DocServer.PAGE_BREAKER;
    private DocServer server;

    @Before
    public void startServer() {
        server = DocServer.ensureStarted();
    }

    /** Signs in as the launcher does, opens the main screen and taps the OCR tab. */
    private static OCRFragment openOcrTab() throws InterruptedException {
        signIn();
        DocMainActivity main = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        tapTab(main, "文字识别");
        await(() -> main.ocrFragment.isResumed());
        return main.ocrFragment;
    }

    /**
     * Writes a PNG of random noise into the app's files dir; seeding Random with the width gives
     * the same pixels for the same size on every run.
     */
    private static File image(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(w);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, random.nextInt());
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Answers the picker as it answers (Uris and paths); returns the select screen's intent. */
    private static Intent pick(OCRFragment ocr, File... images) throws InterruptedException {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (File f : images) {
            uris.add(Uri.fromFile(f));
            paths.add(f.getPath());
        }
        Intent picked = new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        // The picker result goes back to the fragment's activity as the answer to the Matisse
        // start awaited here. The select screen must then receive the same Uris in the same order.
        shadowOf(ocr.getActivity()).receiveResult(awaitStarted(MatisseActivity.class), Activity.RESULT_OK, picked);
        Intent selectIntent = awaitStarted(OcrFileSelectActivity.class);
        assertEquals(uris, selectIntent.getParcelableArrayListExtra(OcrFileSelectActivity.EXTRA_IMAGE_URIS));
        return selectIntent;
    }

    /** Starts recognition on the select screen; returns the complete screen once its text shows. */
    private static OcrFileCompleteActivity recognise(Intent selectIntent) throws InterruptedException {
        OcrFileSelectActivity select = Robolectric.buildActivity(OcrFileSelectActivity.class, selectIntent).setup().get();
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        OcrFileCompleteActivity complete = Robolectric.buildActivity(OcrFileCompleteActivity.class, awaitStarted(OcrFileCompleteActivity.class)).setup().get();
        assertTrue(select.isFinishing()); // and keeps the select screen (its handler holds it weakly) alive till here
        // Recognition is asynchronous, so the helper waits until the first page's text appears.
        await(() -> text(complete, R.id.etText).length() > 0);
        return complete;
    }

    /** The result file of the task the complete screen shows. */
    private static String savedPath(OcrFileCompleteActivity complete) throws Exception {
        // The complete screen's task id keys the task row; it is 0 if the extra is missing.
        long taskId = complete.getIntent().getLongExtra(OcrFileCompleteActivity.EXTRA_TASK_ID, 0);
        return db(() -> WxRApplication.getDatabase().taskDao().getById(taskId).getSavedPath());
    }

    @Test
    public void ocrTabToTranslatedPages() throws Exception {
        server.giveProduct(UserUtil.getUsername(), ProductTypeEnum.TYPE_OCR_COMMON, null);
        OCRFragment ocr = openOcrTab();
        ocr.getView().findViewById(R.id.vbtnCommonOCR).performClick();
        // As a member, starting common OCR shows no toast and allows up to twenty images.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(20, Matisse.spec().maxSelectable);

        // A large photo is compressed into a new folder, a small one is sent as it is.
        File small = image("small.png", 30, 20);
        // The 400x400 image is compressed to big.jpg in a subfolder of the external cache dir,
        // while the 30x20 image's own path is passed through, in pick order.
        Intent selectIntent = pick(ocr, image("big.png", 400, 400), small);
        ArrayList<String> compressed = selectIntent.getStringArrayListExtra(OcrFileSelectActivity.EXTRA_FILE_PATH_LSIT);
        File compressedBig = new File(compressed.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getExternalCacheDir(), compressedBig.getParentFile().getParentFile());
        assertEquals("big.jpg", compressedBig.getName());
        assertEquals(small.getPath(), compressed.get(1));

        OcrFileCompleteActivity complete = recognise(selectIntent);
        String page1 = text(complete, R.id.etText);
        // Each page begins with its number and file name. For small.png the text after that header
        // starts with the image's size, 30x20.
        assertTrue(page1, page1.startsWith("第1页 big.jpg\n"));
        complete.findViewById(R.id.tvNextImage).performClick();
        String page2 = text(complete, R.id.etText);
        assertTrue(page2, page2.startsWith("第2页 small.png\n30x20 "));

        // Exported to Word through the server, beside the result.
        complete.findViewById(R.id.tvAll2Word).performClick();
        // Export succeeds once the latest dialog is a MaterialDialog whose content starts with the
        // success text; the test polls for it because export goes through the server.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("导出成功"));
        String saved = savedPath(complete);
        // The Word file sits beside the result, with the extension replaced by a suffix; for
        // example, /x/result.txt gives /x/result-exportword.docx.
        String word = saved.substring(0, saved.lastIndexOf('.')) + "-exportword.docx";
        // Its content is the two pages joined by the page breaker.
        assertEquals(page1 + PAGE_BREAKER + page2, FileUtil.readToString(word));

        complete.findViewById(R.id.tvTranslate).performClick();
        Intent translateIntent = awaitStarted(OcrTranslateActivity.class);
        // The page text loads only after the language spinners have fired, as on a slow device.
        CountDownLatch loading = DocTestSupport.holdDbThread();
        OcrTranslateActivity translate = Robolectric.buildActivity(OcrTranslateActivity.class, translateIntent).setup().get();
        // About a second of real time passes with the main looper idled every 20 ms, so the
        // spinners' selection callbacks run while the text is still held back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loading.countDown();
        // Once released, the source shows page 1, and its translation carries the zh-CN to en
        // prefix.
        await(() -> text(translate, R.id.etTranlatedText).length() > 0);
        assertEquals(page1, text(translate, R.id.tvSourceText));
        assertEquals("[zh-CN→en] " + page1, text(translate, R.id.etTranlatedText));
        // Paging forward shows page 2's translation at once, with no wait.
        translate.findViewById(R.id.tvNextImage).performClick();
        assertEquals("[zh-CN→en] " + page2, text(translate, R.id.etTranlatedText));

        // A failed translation leaves nothing to export for its language pair.
        DocTestSupport.login(ProductTypeEnum.TYPE_OCR_COMMON);
        ((Spinner) translate.findViewById(R.id.spinTarget)).setSelection(2);
        await(() -> "翻译失败,请选择语言重试.".equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are reset between checks so each assertion sees the toast from the click just
        // made.
        ShadowToast.reset();
        // Neither Word nor PDF export goes ahead; each repeats the failure toast.
        translate.findViewById(R.id.tvAll2Word).performClick();
        assertEquals("翻译失败,请选择语言重试.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        translate.findViewById(R.id.tvAll2Pdf).performClick();
        assertEquals("翻译失败,请选择语言重试.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonMemberIsToldAndMayPickOneImageAndTheMenuSellsRecognition() throws Exception {
        OCRFragment ocr = openOcrTab();
        ocr.getView().findViewById(R.id.vbtnCommonOCR).performClick();
        // Without a product, starting common OCR toasts the one-image limit, and the picker allows
        // only one image.
        assertEquals("非会员只能选1张图片进行识别", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Matisse.spec().maxSelectable);

        // The buy-VIP menu item starts BuyVipActivity with the OCR product's type number under
        // producttypeno.
        shadowOf(ocr.getActivity()).clickMenuItem(R.id.menu_buy_vip);
        Intent buy = awaitStarted(BuyVipActivity.class);
        assertEquals(ProductTypeEnum.TYPE_OCR_COMMON.getTypeno(), buy.getIntExtra("producttypeno", 0));
    }

    @Test
    public void pagingStopsAtEndsAndEditsAreSaved() throws Exception {
        server.giveProduct(UserUtil.getUsername(), ProductTypeEnum.TYPE_OCR_COMMON, null);
        OCRFragment ocr = openOcrTab();
        ocr.getView().findViewById(R.id.vbtnCommonOCR).performClick();
        OcrFileCompleteActivity complete = recognise(pick(ocr, image("a.png", 10, 10), image("b.png", 20, 20)));
        String page1 = text(complete, R.id.etText);
        // On page 1, going back toasts and keeps the text; two forward clicks pass page 2 and
        // toast at the end.
        complete.findViewById(R.id.tvPreImage).performClick();
        assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
        assertEquals(page1, text(complete, R.id.etText));
        complete.findViewById(R.id.tvNextImage).performClick();
        complete.findViewById(R.id.tvNextImage).performClick();
        assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());

        ((EditText) complete.findViewById(R.id.etText)).setText("改过的第二页");
        String saved = savedPath(complete);
        await(() -> FileUtil.readToString(saved).equals(page1 + PAGE_BREAKER + "改过的第二页"));
    }

    @Test
    public void noticeShowsEachEntryInTurnWithItsAge() throws Exception {
        // Entries are added oldest first, but the notice shows them newest first. Ages display as
        // follows: 10 s as 1 minute, 5 min 1 s as 5 minutes, 3 h 1 min as 3 hours, and 2 days 1
        // min as 2 days.
        long now = System.currentTimeMillis(), minute = 60_000, hour = 60 * minute;
        server.addRecoverHistory("139****0004", "恢复了照片", now - 2 * 24 * hour - minute);
        server.addRecoverHistory("139****0003", "恢复了语音", now - 3 * hour - minute);
        server.addRecoverHistory("139****0002", "恢复了视频", now - 5 * minute - 1000);
        server.addRecoverHistory("139****0001", "恢复了文档", now - 10_000);
        TextView tvNotice = openOcrTab().getView().findViewById(R.id.tvNotice);
        await(() -> tvNotice.length() > 0);
        String[] expected = {"139****0001  恢复了文档  1分钟前", "139****0002  恢复了视频  5分钟前",
                "139****0003  恢复了语音  3小时前", "139****0004  恢复了照片  2天前"};
        for (String notice : expected) {
            assertEquals(notice, tvNotice.getText().toString());
            // Advancing the main looper 5 seconds moves the notice to the next entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }
}
