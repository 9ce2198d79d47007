/*
 * Drives the recovery screens under Robolectric with files written to disk first. Helpers put
 * bytes under the folder PathUtil.getWeixinDir gives or under external storage. open starts a
 * screen from an intent and waits until its progress dialog is gone. recoverAll walks the select
 * and recover flow, first logged in with no product and then with the product, through
 * DocTestSupport.login. Each test then follows the button to the recovered list and checks the
 * intent that list's row starts. Every controller opened is kept in opened so the @After method
 * can tear each one down.
 */
package com.pribevel.wechatrestore.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.login;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.apache.commons.io.FileUtils;
import com.pribevel.wechatrestore.DocTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The recovery lists over files put in WeChat's folder (the host program's layout) or
 * elsewhere on the device, recovering behind the membership of the cached login, the recovered
 * lists, the file view and the image view, each started by the intent its caller builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryScreensTest {

    /**
     * Clears the file provider roots DocTestSupport holds before each test, so each test starts
     * with none.
     */
    @Before
    public void forgetFileProviderRoots() {
        DocTestSupport.forgetFileProviderRoots();
    }
    /**
     * Account folder name under the Weixin directory; the tests put account files below it in
     * image2, video, voice2 and attachment subfolders.
     */
    private static final String ACCOUNT = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
    /**
     * Short byte contents written as image files; the image test expects these to be found and a
     * plain-text file in the same folder not to be.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /**
     * Every controller built by open, so closeScreens can pause, stop and destroy each one after
     * the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // A screen opened with setup is resumed, so the teardown goes pause, stop, destroy in
        // lifecycle order.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * FileUtils creates any missing parent folders; the file is returned so a test can delete it
     * or pass its path on.
     */
    private static File put(File dir, String path, byte[] content) throws IOException {
        File file = new File(dir, path);
        FileUtils.writeByteArrayToFile(file, content);
        return file;
    }

    /**
     * Files put here are the only ones counted by the scans the tests start without
     * EXTRA_SCAN_ALL.
     */
    private static File wx(String path, byte[] content) throws IOException {
        return put(new File(PathUtil.getWeixinDir()), path, content);
    }

    /**
     * Files under external storage outside the Weixin directory; in these tests only scans started
     * with EXTRA_SCAN_ALL count them.
     */
    private static File device(String path, byte[] content) throws IOException {
        return put(Environment.getExternalStorageDirectory(), path, content);
    }

    /** Starts the screen and waits until its finder is done (its progress dialog, if any, gone). */
    private <T extends BaseActivity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup runs create, start and resume, so the finder has already begun when await starts
        // polling.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        // A screen that never shows a dialog passes at once, because the latest dialog is then
        // null.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return controller.get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The extra's value repeats its key; the tests only use whether it is present.
     */
    private static Intent scanAll(Class<?> screen) {
        return intent(screen).putExtra("EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
    }

    private static Intent nextStarted(BaseActivity activity) {
        // The shadow hands out recorded starts one at a time, so each call returns the next one,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        // The intent carries only the component, so the class names are compared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static RecyclerView list(BaseActivity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvImagelist);
        // Waits until the adapter has items and each one has a laid-out child, so
        // findViewHolderForAdapterPosition finds a holder for any row.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static View row(BaseActivity activity, int position) throws InterruptedException {
        // list waits first; position must be below the item count, or there is no holder and this
        // throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Recovers all found files through the screen: with nothing selected it toasts; select all
     * toggles by its label; without the product it opens the buy screen of that product; with it
     * the files are copied into the recover folder. Returns the names there.
     */
    private static String[] recoverAll(BaseActivity activity, ProductTypeEnum product, String dir, String noneSelected)
            throws InterruptedException {
        View recover = activity.findViewById(R.id.tvbtnRecover);
        TextView selectAll = (TextView) activity.findViewById(R.id.tvbtnSelectAll);
        // Nothing is selected yet, so recover only toasts noneSelected.
        recover.performClick();
        assertEquals(noneSelected, ShadowToast.getTextOfLatestToast());
        // Three clicks: the label becomes 全不选, then 全选 again, and the third click leaves every
        // file selected for the recover below.
        selectAll.performClick();
        assertEquals("全不选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();

        // With no product, recover starts BuyVipActivity; producttypeno is read with default 0, so
        // a missing extra fails the comparison.
        login(null);
        recover.performClick();
        Intent buy = nextStarted(activity);
        assertStarts(BuyVipActivity.class, buy);
        assertEquals(product.getTypeno(), buy.getIntExtra("producttypeno", 0));

        // After logging in with the product the copy finishes later, so the test waits for the
        // 恢复成功 toast before listing dir.
        login(product);
        recover.performClick();
        await(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        String[] names = new File(dir).list();
        // Sorted so callers can check names by index or compare whole arrays.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void imageListRecoversWeixinImagesIntoTheGallery() throws Exception {
        // This file and notes both lack an extension, yet only this one counts, so the finder goes
        // by content; with saved.png the title reads 2, while the device picture outside the
        // Weixin tree is left out.
        wx(ACCOUNT + "/image2/3a/7f/3a7f0c2e9b", JPEG);
        wx("WeiXin/saved.png", PNG);
        wx(ACCOUNT + "/image2/3a/7f/notes", "not an image".getBytes());
        device("DCIM/camera.jpg", JPEG);

        // The intent is built through NavigateUtil as a calling screen would build it, not by
        // hand.
        ImageListActivity activity = open(ImageListActivity.class, startedBy(NavigateUtil::goImageListActivity));
        assertEquals("全部照片(2张)", text(activity, R.id.toolbar_title));

        String[] names = recoverAll(activity, ProductTypeEnum.TYPE_IMAGE_RECOVER, PathUtil.getRecoveredImageDir(), "请选择要恢复的图片。");
        assertEquals(2, names.length);
        // XOR: exactly one name ends .jpg and, below, exactly one ends .png, so the extensionless
        // picture gained .jpg when recovered.
        assertTrue(names[0].endsWith(".jpg") ^ names[1].endsWith(".jpg"));
        assertTrue(names[0].endsWith(".png") ^ names[1].endsWith(".png"));
        // Each recovered image goes to the media scanner: two paths for two files.
        assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());

        activity.findViewById(R.id.tvbtnRecoveredImage).performClick();
        Intent recovered = nextStarted(activity);
        assertStarts(RecoveredImageActivity.class, recovered);
        RecoveredImageActivity recoveredList = open(RecoveredImageActivity.class, recovered);
        // Tapping a recovered row opens the image viewer marked isRecoverd and given both
        // recovered paths.
        row(recoveredList, 0).performClick();
        Intent view = nextStarted(recoveredList);
        assertStarts(ImageViewActivity.class, view);
        assertTrue(view.getBooleanExtra("isRecoverd", false));
        assertEquals(2, view.getStringArrayListExtra("allImagePaths").size());
    }

    @Test
    public void videoListScansWeixinOrTheWholeDevice() throws Exception {
        // One video inside the Weixin tree and one outside; the .txt beside the device video
        // counts in neither scan.
        wx(ACCOUNT + "/video/150820.mp4", "wx video".getBytes());
        device("Movies/trip.mp4", "trip video".getBytes());
        device("Movies/trip.txt", "notes".getBytes());

        VideoListActivity weixin = open(VideoListActivity.class, intent(VideoListActivity.class));
        assertEquals("全部视频(1个)", text(weixin, R.id.toolbar_title));

        // The same screen with EXTRA_SCAN_ALL also finds trip.mp4, so the title goes from 1 to 2.
        VideoListActivity all = open(VideoListActivity.class, scanAll(VideoListActivity.class));
        assertEquals("全部视频(2个)", text(all, R.id.toolbar_title));
        String[] names = recoverAll(all, ProductTypeEnum.TYPE_VIDEO_RECOVER, PathUtil.getRecoveredVideoDir(), "请选择要恢复的视频。");
        assertEquals(2, names.length);
        // The copy of the Weixin video keeps 150820.mp4 at the end of its name; the other name is
        // not checked.
        assertTrue(names[0].endsWith("150820.mp4") || names[1].endsWith("150820.mp4"));

        all.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredVideoActivity recoveredList = open(RecoveredVideoActivity.class, nextStarted(all));
        row(recoveredList, 0).performClick();
        Intent play = nextStarted(recoveredList);
        // A recovered video row starts a view intent typed video/mp4 rather than a screen of the
        // app.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void voiceListRecoversWeixinVoices() throws Exception {
        // Only the .amr voice in the Weixin tree counts; the mp3 under Music lies outside it.
        wx(ACCOUNT + "/voice2/5c/e1/msg_3012.amr", "#!AMR\n".getBytes());
        device("Music/song.mp3", "song".getBytes());

        VoiceListActivity activity = open(VoiceListActivity.class, intent(VoiceListActivity.class));
        assertEquals("全部语音(1个)", text(activity, R.id.toolbar_title));
        String[] names = recoverAll(activity, ProductTypeEnum.TYPE_VOICE_RECOVER, PathUtil.getRecoveredVoiceDir(), "请选择要恢复的语音。");
        assertEquals(1, names.length);
        assertTrue(names[0].endsWith(".amr"));

        activity.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredVoiceActivity recoveredList = open(RecoveredVoiceActivity.class, nextStarted(activity));
        assertEquals(1, list(recoveredList).getAdapter().getItemCount());
    }

    @Test
    public void voicePlaysThreeTimesFreeThenTheBuyDialogShows() throws Exception {
        File song = device("Music/song.mp3", "song".getBytes());
        // Registers the song with ShadowMediaPlayer, 1000 ms long and with no preparation delay,
        // so the player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // No product, so the free plays are the ones counted.
        login(null);

        VoiceListActivity activity = open(VoiceListActivity.class, scanAll(VoiceListActivity.class));
        View row = row(activity, 0);
        ImageView icon = row.findViewById(R.id.ivImage);
        // A press that plays selects the icon; it is cleared before each press so a press that
        // does not play leaves it unselected.
        for (int i = 0; i < 3; i++) {
            icon.setSelected(false);
            row.performLongClick();
            assertTrue("play " + (i + 1) + " plays", icon.isSelected());
        }
        icon.setSelected(false);
        // The fourth press does not play and shows a MaterialDialog whose text contains 三次
        // instead.
        row.performLongClick();
        assertTrue(!icon.isSelected());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((MaterialDialog) dialog).getContentView().getText().toString().contains("三次"));

        login(ProductTypeEnum.TYPE_VOICE_RECOVER);
        // With the voice product the same press plays again.
        row.performLongClick();
        assertTrue(icon.isSelected());
    }

    @Test
    public void documentListRecoversWeixinDocuments() throws Exception {
        // The pdf under Download and the docx under attachment count; the txt and the device pdf
        // do not, giving the title's 2.
        wx("Download/report.pdf", "%PDF-1.4".getBytes());
        wx(ACCOUNT + "/attachment/plan.docx", "PK".getBytes());
        wx("Download/readme.txt", "text".getBytes());
        device("Documents/other.pdf", "%PDF-1.4".getBytes());

        DocumentListActivity activity = open(DocumentListActivity.class, intent(DocumentListActivity.class));
        assertEquals("全部文档(2个)", text(activity, R.id.toolbar_title));
        String[] names = recoverAll(activity, ProductTypeEnum.TYPE_FILE_RECOVER, PathUtil.getFileRecoverDir(), "请选择要恢复的文档。");
        // These recovered copies keep their plain names, unlike the timestamped copy the file view
        // makes.
        assertArrayEquals(new String[]{"plan.docx", "report.pdf"}, names);

        activity.findViewById(R.id.tvbtnRecoveredImage).performClick();
        RecoveredDocumentActivity recoveredList = open(RecoveredDocumentActivity.class, nextStarted(activity));
        row(recoveredList, 0).performClick();
        Intent view = nextStarted(recoveredList);
        assertStarts(FileViewActivity.class, view);
        // A recovered document row opens FileViewActivity flagged as coming from the recovered
        // list.
        assertTrue(view.getBooleanExtra(FileViewActivity.ARG_IS_FROM_RECOVERED, false));
    }

    @Test
    public void fileViewOpensAndRecoversTheFileAndSaysWhenItIsGone() throws Exception {
        File report = wx("Download/report.pdf", "%PDF-1.4".getBytes());
        // Logged in without a product, so viewing is refused at first.
        login(null);
        // as the chat's file message opens it
        FileViewActivity activity = open(FileViewActivity.class,
                startedBy(c -> NavigateUtil.goFileViewActivity(c, report.getAbsolutePath(), true, false)));
        assertEquals("report.pdf", text(activity, R.id.tvFileName));
        ImageView icon = (ImageView) activity.findViewById(R.id.vFileIcon);
        assertEquals(R.drawable.ic_f_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.tvbtnViewFile).performClick();
        // Without the product, view shows a dialog and starts nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, nextStarted(activity));

        login(ProductTypeEnum.TYPE_FILE_RECOVER);
        activity.findViewById(R.id.tvbtnViewFile).performClick();
        Intent open = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed to the viewer as a content URI, not a file URI.
        assertEquals("content", open.getData().getScheme());

        activity.findViewById(R.id.tvbtnRecoverFile).performClick();
        // The toast is 文件已恢复至： followed by the copy's path; String.valueOf turns a missing toast
        // into a string that fails the check while waiting.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已恢复至："));
        File copy = new File(ShadowToast.getTextOfLatestToast().substring("文件已恢复至：".length()));
        assertEquals(PathUtil.getFileRecoverDir(), copy.getParent());
        // The copy is named report_ plus 17 digits plus .pdf, placed in the recover folder with
        // the same bytes.
        assertTrue(copy.getName().matches("report_\\d{17}\\.pdf"));
        assertEquals("%PDF-1.4", FileUtils.readFileToString(copy, "UTF-8"));

        report.delete();
        // With the source deleted, recover toasts the missing-file message instead of copying.
        activity.findViewById(R.id.tvbtnRecoverFile).performClick();
        assertEquals("无法恢复文件。文件不存在或者已被彻底删除。", ShadowToast.getTextOfLatestToast());
    }

    /** The intent a caller on a screen builds. */
    private static Intent startedBy(Consumer<Context> caller) {
        // A plain Activity gives the caller a Context; its startActivity is only recorded on the
        // shadow, and the recorded intent is returned.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(screen);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void imageViewShowsTheGivenImageAmongTheOthers() throws Exception {
        // The viewer is given b.png's path among three images, so the pager holds 3 pages and
        // starts at index 1.
        List<File> images = Arrays.asList(device("a.jpg", JPEG), device("b.png", PNG), device("c.jpg", JPEG));
        ImageViewActivity activity = open(ImageViewActivity.class,
                startedBy(c -> NavigateUtil.goImageViewActivity(c, images.get(1).getAbsolutePath(), false, images)));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpImages);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
