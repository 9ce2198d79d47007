package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static com.pribevel.wechatrestore.DocTestSupport.db;
import static com.pribevel.wechatrestore.DocTestSupport.signIn;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static com.pribevel.wechatrestore.DocTestSupport.forgetFileProviderRoots;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileCompleteActivity;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.FileByExtensionListActivity;
import com.pribevel.wechatrestore.ui.activities.RecoveredDocumentActivity;
import com.pribevel.wechatrestore.ui.activities.WatermarkSettingActivity;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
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

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Document conversion from the home tab against the server stand-in, and the rules
 * of the select screen (size limits by membership, no file, failed conversion).
 */
@RunWith(RobolectricTestRunner.class)
public class DocConvertTest {
    /**
     * Used to read what the last upload sent and to grant a product to the account.
     */
    private DocServer server;
    /** The complete screen that the last convert started. */
    private Intent completeIntent;

    @Before
    public void signInAsNonMember() {
        // FileProvider caches the roots of the first test's folders and each test gets new ones,
        // so the cache is cleared before any file is shared.
        server = DocServer.ensureStarted();
        forgetFileProviderRoots();
        signIn();
    }

    /**
     * Creates the file at a path relative to the external storage root, making missing parent
     * folders, and replaces any earlier content.
     */
    private static File file(String path, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    /**
     * Reads the whole file and decodes it as UTF-8 text.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Builds the screen of type that was started last (other starts are passed over). */
    private static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // awaitStarted takes every started activity off the queue and keeps the last match for
        // type. That intent then goes through setup (create, start, resume). It waits up to 500
        // rounds of 20 ms before failing.
        return Robolectric.buildActivity(type, awaitStarted(type)).setup().get();
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out and bound its rows.
     * findViewHolderForAdapterPosition returns null for a row that is not bound.
     */
    private static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Returns "" when the latest dialog is not a MaterialDialog, or when there is no dialog
     * (instanceof is false for null). An await on this text therefore keeps polling instead of
     * failing.
     */
    private static String dialogContent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    /** The home tab ("文档转换") with the ability's entry tapped. */
    private static DocMainActivity tapHomeEntry(AbilityEnum ability) {
        // Builds a new main screen on each call. The ability list's rows are matched against the
        // ability's description, and the row is clicked with no view and its position as the id.
        DocMainActivity main = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        ListView entries = (ListView) main.findViewById(R.id.lvAbility);
        for (int i = 0; i < entries.getCount(); i++) {
            if (ability.getDesc().equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
                return main;
            }
        }
        // Reached only when no row text equals the description.
        throw new AssertionError("no home entry " + ability);
    }

    /** Home tab → the ability's file list (waits for the search) → tap the file named name. */
    private static ConvertFileSelectActivity selectFromHome(AbilityEnum ability, String name) throws Exception {
        tapHomeEntry(ability);
        FileByExtensionListActivity list = next(FileByExtensionListActivity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvImagelist);
        ((EditText) list.findViewById(R.id.etKeyWord)).setText(name);
        // A count of exactly one means the search has finished and the filter left one row, so
        // name must match only the wanted file.
        await(() -> rv.getAdapter().getItemCount() == 1);
        tapRow(rv, 0);
        return next(ConvertFileSelectActivity.class);
    }

    /** Taps convert and waits for the complete screen; returns the stored task. */
    private Task convert(ConvertFileSelectActivity select) throws Exception {
        // Waits for the complete screen, then loads the task named by its id extra (0 if missing)
        // on the database thread. Because that query is queued there, it runs after the writes
        // already queued. The task must be DOWNLOADED and saved under the converted-file folder
        // with its filename.
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        // Kept so a test can build the complete screen after convert returns.
        completeIntent = awaitStarted(ConvertFileCompleteActivity.class);
        Task task = db(() -> WxRApplication.getDatabase().taskDao().getById(completeIntent.getLongExtra(ConvertFileCompleteActivity.EXTRA_TASK_ID, 0)));
        assertEquals(FileTaskStatusEnum.DOWNLOADED.name(), task.getStatus());
        assertEquals(PathUtil.getConvertedFileDir() + File.separator + task.getFilename(), task.getSavedPath());
        return task;
    }

    @Test
    public void convertsADocumentFromTheHomeTab() throws Exception {
        // The .docx and .doc files are listed for this ability and the .txt file is not, so the
        // title counts 2.
        File report = file("Documents/report.docx", "report body".getBytes(StandardCharsets.UTF_8));
        file("Download/notes.doc", "notes".getBytes(StandardCharsets.UTF_8));
        file("Download/skip.txt", "not a word file".getBytes(StandardCharsets.UTF_8));

        tapHomeEntry(AbilityEnum.WORD_TO_PDF);
        FileByExtensionListActivity list = next(FileByExtensionListActivity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvImagelist);
        // The title shows the count once the file search is done; typing before then could filter
        // an unfinished list.
        await(() -> text(list, R.id.toolbar_title).equals("全部文档(2个)"));
        EditText keyword = (EditText) list.findViewById(R.id.etKeyWord);
        // "REP" leaves report.docx, so the filter ignores case, and it applies at once without
        // waiting.
        keyword.setText("REP");
        assertEquals(1, rv.getAdapter().getItemCount());
        // Clearing the keyword brings back both files.
        list.findViewById(R.id.ivClearKeyword).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());
        // Text typed and then searched with the button filters the same way.
        keyword.getText().append("notes");
        list.findViewById(R.id.ivSearch).performClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        // The button starts the recovered-document screen; the file list stays in place and is
        // used again below.
        list.findViewById(R.id.tvbtnRecoveredImage).performClick();
        awaitStarted(RecoveredDocumentActivity.class);
        keyword.setText("report");
        tapRow(rv, 0);

        ConvertFileSelectActivity select = next(ConvertFileSelectActivity.class);
        // The watermark setting is hidden for WORD_TO_PDF, and the non-member size note is shown.
        assertEquals(View.GONE, select.findViewById(R.id.tvWaterMarkSetting).getVisibility());
        assertEquals("非会员仅支持2M大小的文档", text(select, R.id.tvNoVipMaxFileSizeDesc));
        Task task = convert(select);
        assertEquals("report.pdf", task.getFilename());
        assertEquals(report.getAbsolutePath(), task.getOriginalFilePath());
        assertEquals("word转pdf: report.docx\nreport body", read(task.getSavedPath()));

        // View and share tapped before the task has loaded do nothing.
        CountDownLatch loading = DocTestSupport.holdDbThread();
        // The database thread is held while the screen is built, so its task cannot load. The two
        // taps come before the load, and finally releases the thread even if a tap throws, so
        // later db calls are not blocked.
        ConvertFileCompleteActivity complete = Robolectric.buildActivity(ConvertFileCompleteActivity.class, completeIntent).setup().get();
        try {
            complete.findViewById(R.id.tvViewFile).performClick();
            complete.findViewById(R.id.tvShareFile).performClick();
        } finally {
            loading.countDown();
        }
        // The file name appears once the held load has finished.
        await(() -> text(complete, R.id.tvFileName).equals("report.pdf"));
        assertEquals("由于未开通会员,只享受前5页转换", text(complete, R.id.tvVipOnlyFirst5Pages));
        complete.findViewById(R.id.tvViewFile).performClick();
        // The view tap starts an ACTION_VIEW intent typed application/pdf.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        complete.findViewById(R.id.tvShareFile).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share tap starts an intent whose EXTRA_INTENT carries the ACTION_SEND intent, the
        // way a chooser wraps it.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        complete.findViewById(R.id.tvBuyVip).performClick();
        // Buying membership starts BuyVipActivity with the document-convert membership's type
        // number; 0 would mean the extra is missing.
        assertEquals(ProductTypeEnum.TYPE_DOC_CONVERT_VIP.getTypeno(), awaitStarted(BuyVipActivity.class).getIntExtra("producttypeno", 0));
    }

    /** The device's images as MediaStore lists them to the picker. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider. It lives on
         * between tests, so each test that uses it clears it first.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns all paths, whatever the uri, projection or selection. Ids follow
            // list order from 1, so a.png gets id 1 and b.png gets id 2.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            for (int i = 0; i < paths.size(); i++) cursor.addRow(new Object[]{i + 1, paths.get(i)});
            return cursor;
        }

        /**
         * onCreate returns true so the provider is accepted. The other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void convertsPickedImagesInTheirOrder() throws Exception {
        // Cleared because the static list keeps the paths of any earlier test.
        MediaStoreProvider.paths.clear();
        MediaStoreProvider.paths.add(file("DCIM/a.png", "image a".getBytes(StandardCharsets.UTF_8)).getAbsolutePath());
        MediaStoreProvider.paths.add(file("DCIM/b.png", "image b".getBytes(StandardCharsets.UTF_8)).getAbsolutePath());
        // Registered under the "media" authority, which is MediaStore's, so the picker's queries
        // for images reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A non-member recognises one image from the home tab too, as from the recognition tab.
        tapHomeEntry(AbilityEnum.OCR_COMMON);
        // A non-member choosing recognition gets a toast, and the picker is limited to one image.
        assertEquals("非会员只能选1张图片进行识别", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Matisse.spec().maxSelectable);

        // Kept so the picker's result can be delivered back to this screen.
        DocMainActivity main = tapHomeEntry(AbilityEnum.IMAGE_TO_PDF);
        Intent pick = awaitStarted(MatisseActivity.class);
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        // The picker's root holds the bar at index 0 and the image grid at index 1. The done
        // button is the bar's last child.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) pickerRoot.getChildAt(1);
        // b.png (grid row 1) is picked before a.png (row 0), so the pick order differs from the
        // grid order.
        tapRow(grid, 1);
        tapRow(grid, 0);
        ViewGroup bar = (ViewGroup) pickerRoot.getChildAt(0);
        TextView done = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        // Two of the 20 allowed images are picked.
        assertEquals("完成(2/20)", done.getText().toString());
        done.performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not return results by itself, so the picker's result intent is passed
        // to the main screen, which then opens the select screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Task task = convert(next(ConvertFileSelectActivity.class));
        // The pick order is sent as zipItemOrder and stored as ZipItemOrder rows for the task, in
        // the same order.
        assertEquals("[\"b.png\",\"a.png\"]", server.lastUploadFields().get("zipItemOrder"));
        List<ZipItemOrder> orders = db(() -> WxRApplication.getDatabase().zipItemOrderDao().getByTaskId(task.getId()));
        assertEquals(Arrays.asList("b.png", "a.png"), Arrays.asList(orders.get(0).getFilename(), orders.get(1).getFilename()));
        assertEquals(2, task.getOriginalFileCount());
        // The output names the single original file and lists the pages as b.png, then a.png.
        assertTrue(read(task.getSavedPath()).startsWith("图片转pdf: " + new File(task.getOriginalFilePath()).getName() + "\npages: b.png, a.png\n"));
    }

    @Test
    public void deletedImageRowsAreLeftOutOfTheUpload() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File image = file("DCIM/" + name, name.getBytes(StandardCharsets.UTF_8));
            uris.add(Uri.fromFile(image));
            paths.add(image.getAbsolutePath());
        }
        // Starts the select screen for three images directly, with their uris and paths, as the
        // list adapters do.
        NavigateUtil.goConvertFileSelectActivityForImage(host(), AbilityEnum.IMAGE_TO_PDF, uris, paths);
        ConvertFileSelectActivity select = next(ConvertFileSelectActivity.class);
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.file_list);
        // The first row, then the row that moved up into its place.
        for (int i = 0; i < 2; i++) {
            // Idling before each tap rebinds row 0 after the previous delete, so the second tap
            // removes b.png.
            shadowOf(Looper.getMainLooper()).idle();
            rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c.png", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvFileName)).getText().toString());
        convert(select);
        // Only the row that is left is listed in the upload.
        assertEquals("[\"c.png\"]", server.lastUploadFields().get("zipItemOrder"));
    }

    @Test
    public void sendsTheEditedWatermark() throws Exception {
        file("Download/contract.pdf", "%PDF contract".getBytes(StandardCharsets.UTF_8));
        // A PDF is chosen for the watermark ability, which shows the watermark setting.
        ConvertFileSelectActivity select = selectFromHome(AbilityEnum.PDF_ADD_WATER, "contract");
        select.findViewById(R.id.tvWaterMarkSetting).performClick();
        Intent edit = awaitStarted(WatermarkSettingActivity.class);
        WatermarkSettingActivity settings = Robolectric.buildActivity(WatermarkSettingActivity.class, edit).setup().get();
        // The settings screen opens with opacity 0.3.
        assertEquals("0.3", text(settings, R.id.etOpacity));
        ((EditText) settings.findViewById(R.id.etContent)).setText("机密");
        ((EditText) settings.findViewById(R.id.etOpacity)).setText("0.5");
        ((EditText) settings.findViewById(R.id.etRotate)).setText("-30");
        ((Spinner) settings.findViewById(R.id.spinAlignment)).setSelection(2);
        // Saving finishes the screen with a result, and that result is then delivered to the
        // select screen.
        settings.findViewById(R.id.tvSave).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(select).receiveResult(edit, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        Task task = convert(select);
        Map<String, String> sent = server.lastUploadFields();
        // The four edited values are sent. Spinner position 2 is sent as RIGHT, and fontColorR 128
        // and textSize 30 were not edited, so they are the screen's own values.
        assertArrayEquals(new String[]{"机密", "0.5", "-30", "RIGHT", "128", "30"}, new String[]{sent.get("content"),
                sent.get("opacity"), sent.get("rotate"), sent.get("alignment"), sent.get("fontColorR"), sent.get("textSize")});
        assertTrue(read(task.getSavedPath()).contains("watermark: 机密\n%PDF contract"));
    }

    @Test
    public void showsTheImagesOfAToImageResult() throws Exception {
        // The content has two "/Type /Page" entries and one "/Type /Pages" entry, matching the two
        // images expected below.
        file("Download/slides.pdf", "%PDF /Type /Page a /Type /Page b /Type /Pages".getBytes(StandardCharsets.UTF_8));
        Task task = convert(selectFromHome(AbilityEnum.PDF_TO_IMAGE, "slides"));
        // An image result is a zip named after the source.
        assertEquals("slides.zip", task.getFilename());
        ConvertFileCompleteActivity complete = Robolectric.buildActivity(ConvertFileCompleteActivity.class, completeIntent).setup().get();
        await(() -> text(complete, R.id.tvFileName).equals("slides.zip"));
        // Viewing a zip result opens the image list screen, not a view intent.
        complete.findViewById(R.id.tvViewFile).performClick();

        ZipImageListActivity images = next(ZipImageListActivity.class);
        // The title shows the image count once the zip is read. The images are unpacked into a
        // temp folder named after the zip without .zip, as 1.png and 2.png.
        await(() -> text(images, R.id.toolbar_title).equals("slides.zip(2张)"));
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.rvImagelist)).getAdapter().getItemCount());
        File unzipped = new File(PathUtil.getConvertFileTempDir(), "slides");
        assertTrue(new File(unzipped, "1.png").isFile() && new File(unzipped, "2.png").isFile());
    }

    /** A screen to start others from, as the list adapters do. */
    private static Activity host() {
        // A plain activity that is set up and used only to start other screens.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ConvertFileSelectActivity selectByIntent(AbilityEnum ability, File file) throws InterruptedException {
        // Starts the select screen with a list holding the one path, skipping the home and
        // file-list screens.
        NavigateUtil.goConvertFileSelectActivity(host(), ability, new ArrayList<>(Collections.singletonList(file.getAbsolutePath())), null);
        return next(ConvertFileSelectActivity.class);
    }

    private static File sized(String path, long size) throws Exception {
        // Creates an empty file, then extends it with setLength to the exact size without writing
        // data. For example, 3L << 20 is 3,145,728 bytes.
        File f = file(path, new byte[0]);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    @Test
    public void sizeLimitsFollowMembership() throws Exception {
        // 3 MB is over the 2 MB non-member limit, so tapping convert shows a dialog offering
        // membership.
        ConvertFileSelectActivity select = selectByIntent(AbilityEnum.PDF_TO_WORD, sized("Download/3m.pdf", 3L << 20));
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        await(() -> dialogContent().equals("非会员只能转换2MB以内的文件,是否立即购买会员?"));

        server.giveProduct(UserUtil.getUsername(), ProductTypeEnum.TYPE_DOC_CONVERT_VIP, null);
        signIn();
        select = selectByIntent(AbilityEnum.PDF_TO_WORD, sized("Download/21m.pdf", 21L << 20));
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        await(() -> dialogContent().equals("非常抱歉，目前最大只能转换20MB以内的文件"));
    }

    @Test
    public void noFileAsksForOne() throws Exception {
        ConvertFileSelectActivity select = selectByIntent(AbilityEnum.WORD_TO_PDF, file("Download/a.doc", "a".getBytes(StandardCharsets.UTF_8)));
        RecyclerView rv = (RecyclerView) select.findViewById(R.id.file_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the only file leaves nothing to convert, so the tap toasts instead of starting
        // an upload.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        await(() -> "请选择文件".equals(ShadowToast.getTextOfLatestToast()));

        // The image route given an empty list must refuse in the same way.
        NavigateUtil.goConvertFileSelectActivityForImage(host(), AbilityEnum.IMAGE_TO_PDF, new ArrayList<>());
        select = next(ConvertFileSelectActivity.class);
        // Reset so the await sees the new toast and not the one from the document route.
        ShadowToast.reset();
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        await(() -> "请选择文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedConversionToastsAndMarksTheTask() throws Exception {
        // Converting an empty spreadsheet fails. The screen toasts a retry message and keeps a
        // single task for the user, marked CONVERT_FAILED.
        ConvertFileSelectActivity select = selectByIntent(AbilityEnum.EXCEL_TO_PDF, file("Download/empty.xlsx", new byte[0]));
        select.findViewById(R.id.tvBeginConvertFile).performClick();
        await(() -> "转换失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        String username = CacheUtil.getLoginData().getUsername();
        // The username comes from the cached login, and the query runs on the database thread
        // after the queued writes.
        List<Task> tasks = db(() -> WxRApplication.getDatabase().taskDao().getByUsername(username));
        assertEquals(1, tasks.size());
        assertEquals(FileTaskStatusEnum.CONVERT_FAILED.name(), tasks.get(0).getStatus());
    }
}
