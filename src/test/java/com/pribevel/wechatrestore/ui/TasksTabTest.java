/*
 * Fills the task table with four rows, one of them created by a real upload to the local
 * DocServer. It checks that the tasks tab lists the signed-in user's three tasks newest first and
 * filters them by keyword. It also checks that the tab polls the pending conversion until its
 * result is downloaded, and opens, shares or refuses each row according to its state.
 */
package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.activities.ZipImageListActivity;
import com.pribevel.wechatrestore.ui.adapters.TaskAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The tasks tab over the stored tasks, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {

    @Before
    public void forgetFileProviderRoots() {
        DocTestSupport.forgetFileProviderRoots();
    }

    /**
     * Builds a task row with no result file yet; savedPath is the empty string, not null, until a
     * path is set.
     */
    private static Task task(long id, String user, String filename, AbilityEnum ability, FileTaskStatusEnum status, long createTime) {
        Task t = new Task();
        t.setId(id);
        t.setUsername(user);
        t.setFilename(filename);
        t.setAbility(ability.name());
        t.setStatus(status.name());
        t.setCreateTime(createTime);
        t.setSavedPath("");
        return t;
    }

    /**
     * Reads one view's text in the row-th laid-out child, so only rows currently laid out can be
     * read.
     */
    private static String cell(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Joins a column's texts with a bar after each one; for example, three rows give a|b|c|.
     */
    private static String column(RecyclerView rv, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) texts.append(cell(rv, i, id)).append('|');
        return texts.toString();
    }

    @Test
    public void tasksTabListsFiltersPollsDownloadsAndOpens() throws Exception {
        DocServer.ensureStarted();
        DocTestSupport.signIn();
        String user = CacheUtil.getLoginData().getUsername();
        long now = System.currentTimeMillis();

        // A document uploaded and stored as the select screen does; the stand-in converts it.
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.docx");
        Files.write(doc.toPath(), "report".getBytes());
        // The id, converted file name, status and creation time come from the server, so the
        // stored row matches what the poll later asks about.
        FileTaskData ft = HttpManager.uploadTask(AbilityEnum.WORD_TO_PDF, doc.getPath(), null, null).getData();
        Task converting = task(ft.getId(), user, ft.getConvertedSavedFileName(), AbilityEnum.WORD_TO_PDF, ft.getStatus(), ft.getCreateTime());
        // A finished image task, one hour old, whose saved zip really exists.
        Task images = task(1, user, "scan.zip", AbilityEnum.PDF_TO_IMAGE, FileTaskStatusEnum.DOWNLOADED, now - 3600_000L);
        File zip = new File(PathUtil.getConvertedFileDir(), "scan.zip");
        Files.write(zip.toPath(), new byte[]{1});
        images.setSavedPath(zip.getPath());
        Task failed = task(2, user, "old.docx", AbilityEnum.PDF_TO_WORD, FileTaskStatusEnum.CONVERT_FAILED, now - 86400_000L);
        failed.setAbility("PDF_TO_EPUB"); // stored by a later version
        // This row is in the same table under another username, and the tab must not show it.
        Task otherUsers = task(3, "someone else", "theirs.pdf", AbilityEnum.WORD_TO_PDF, FileTaskStatusEnum.NEW_TASK, now);
        DocTestSupport.db(() -> {
            // The rows are inserted out of date order, so the order checked below comes from
            // sorting, not insertion.
            WxRApplication.getDatabase().taskDao().insertAll(failed, converting, otherUsers, images);
            return null;
        });

        DocMainActivity main = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        DocTestSupport.tapTab(main, "我的任务");
        await(() -> main.taskFragment.isResumed());
        RecyclerView rv = main.taskFragment.getView().findViewById(R.id.rvTaskList);
        // Three rows show: the other user's task is left out, and the rest appear newest first.
        await(() -> rv.getChildCount() == 3);
        assertEquals("我的任务", DocTestSupport.text(main, R.id.toolbar_title));
        assertEquals(converting.getFilename() + "|scan.zip|old.docx|", column(rv, R.id.tvFileName));
        assertEquals("正在转换|已转换|转换失败|", column(rv, R.id.tvTaskStatus));
        // An ability name outside AbilityEnum still gets a type label.
        assertEquals("word转pdf|pdf转图片|PDF转EPUB|", column(rv, R.id.tvConvertType));
        // The time column is the creation time formatted to the minute in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(images.getCreateTime())), cell(rv, 1, R.id.tvConvertTime));

        EditText keyword = main.taskFragment.getView().findViewById(R.id.etTaskKeyWord);
        // Only the zip task's name contains the keyword, and clearing it brings back all three
        // rows.
        keyword.setText("scan");
        await(() -> rv.getChildCount() == 1);
        keyword.setText("");
        await(() -> rv.getChildCount() == 3);

        // The poll finds the conversion done: the result is downloaded, stored and redrawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.LOAD_TASK_STATUS_TICK));
        await(() -> cell(rv, 0, R.id.tvTaskStatus).equals("已转换"));
        Task stored = DocTestSupport.db(() -> WxRApplication.getDatabase().taskDao().getById(converting.getId()));
        assertEquals(FileTaskStatusEnum.DOWNLOADED.name(), stored.getStatus());
        assertEquals(new File(PathUtil.getConvertedFileDir(), converting.getFilename()).getPath(), stored.getSavedPath());
        // The downloaded file holds the uploaded content, checked by the text written to
        // report.docx.
        assertTrue(new String(Files.readAllBytes(new File(stored.getSavedPath()).toPath())).contains("report"));

        // A downloaded document opens with ACTION_VIEW on its file, the zip opens the image list
        // with its path, and the failed task only shows a toast.
        rv.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(converting.getFilename(), view.getData().getLastPathSegment());
        rv.getChildAt(1).performClick();
        assertEquals(zip.getPath(), awaitStarted(ZipImageListActivity.class).getStringExtra(ZipImageListActivity.EXTRA_ZIP_FILE_PATH));
        rv.getChildAt(2).performClick();
        assertEquals("该文件没完成转换,无法打开", ShadowToast.getTextOfLatestToast());

        // The share item in the zip row's context menu starts a chooser that wraps an ACTION_SEND
        // intent.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        rv.getChildAt(1).createContextMenu(menu);
        menu.performIdentifierAction(TaskAdapter.MENU_ID_SHARE_FILE, 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Once the zip is deleted, its row still shows, but tapping it toasts that the file is
        // gone.
        assertTrue(zip.delete());
        rv.getChildAt(1).performClick();
        assertEquals("文件已不存在", ShadowToast.getTextOfLatestToast());
    }
}
