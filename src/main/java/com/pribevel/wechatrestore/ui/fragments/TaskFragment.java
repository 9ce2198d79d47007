/*
 * Loads the signed-in user's tasks on the database thread whenever the tab becomes visible while
 * resumed, then polls the server for those neither downloaded nor failed. Each poll does its
 * network calls and downloads on a worker thread, writes changes through storeStatus on the
 * database thread and reports to the main thread through processUIMessage. The polling flag and a
 * single pending pollRunner on uiHandler keep at most one poll queued; pausing or hiding the tab
 * clears both, and the next load starts polling again.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.TaskDao;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.AppConfig;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.TaskAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Linq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tasks tab: the signed-in user's stored tasks, newest first, narrowed by the keyword box.
 * While the tab is in view, the unfinished ones are polled every AppConfig.LOAD_TASK_STATUS_TICK
 * ms; a converted one is downloaded into the converted-files folder and stored as downloaded, a
 * failed one stored as failed, and its row redrawn.
 */
public class TaskFragment extends BaseFragment {
    private static final int MSG_TASKS_LOADED = 0x31a;
    private static final int MSG_TASK_UPDATED = 0x31b;
    private static final int MSG_POLL_DONE = 0x31c;

    private TaskAdapter adapter;
    private EditText etTaskKeyWord;
    private List<Task> tasks = new ArrayList<>();
    /**
     * True from the first poll scheduled after a load until stopPolling runs or a poll finds
     * nothing unfinished; checked before another poll is scheduled.
     */
    private boolean polling = false;

    /**
     * Kept as one Runnable instance so that removeCallbacks can find and cancel the pending poll.
     */
    private final Runnable pollRunner = this::pollTaskStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);
        RecyclerView rvTaskList = rootView.findViewById(R.id.rvTaskList);
        rvTaskList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(getContext());
        rvTaskList.setAdapter(adapter);
        etTaskKeyWord = rootView.findViewById(R.id.etTaskKeyWord);
        etTaskKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the tab is hidden, so tasks load only when it is visible;
        // onHiddenChanged covers becoming visible while already resumed.
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPolling();
        } else if (isResumed()) {
            onShown();
        }
    }

    private void onShown() {
        setToolbarTitle("我的任务");
        loadTasks();
    }

    private void loadTasks() {
        LoginData loginData = CacheUtil.getLoginData();
        // Without a signed-in user nothing is loaded and polling never starts.
        if (loginData == null) {
            return;
        }
        AppExecutors.runDbThread(() -> {
            List<Task> stored = WxRApplication.getDatabase().taskDao().getByUsername(loginData.getUsername());
            postUIMessage(MSG_TASKS_LOADED, 0, 0, stored);
        });
    }

    private void stopPolling() {
        polling = false;
        uiHandler.removeCallbacks(pollRunner);
    }

    private void schedulePoll() {
        // Removing first leaves at most one poll pending, even when a load and a finished poll
        // both schedule one.
        uiHandler.removeCallbacks(pollRunner);
        uiHandler.postDelayed(pollRunner, AppConfig.LOAD_TASK_STATUS_TICK);
    }

    private static boolean isUnfinished(Task task) {
        // Statuses are stored as enum names; any other value, including CONVERTED when its
        // download has not yet succeeded, counts as unfinished and is polled again.
        return !FileTaskStatusEnum.DOWNLOADED.name().equals(task.getStatus())
                && !FileTaskStatusEnum.CONVERT_FAILED.name().equals(task.getStatus());
    }

    /**
     * One poll of the unfinished tasks; MSG_POLL_DONE schedules the next once its downloads and
     * database updates are done.
     */
    private void pollTaskStatus() {
        // Filtered on the main thread from the latest list, so tasks already updated through
        // MSG_TASK_UPDATED drop out of later polls.
        List<Task> unfinished = Linq.of(tasks).remove(t -> !isUnfinished(t)).toList();
        if (unfinished.isEmpty()) {
            polling = false;
            return;
        }
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> response = HttpManager.taskStatus(unfinished);
            // A failed response, or one without data, counts as no changes, and the poll still
            // ends with MSG_POLL_DONE.
            List<FileTaskData> data = response.isOk() && response.getData() != null ? response.getData() : new ArrayList<>();
            for (FileTaskData ft : data) {
                Task task = Linq.of(unfinished).first(t -> t.getId() == ft.getId());
                if (task == null || ft.getStatus() == null) {
                    continue;
                }
                if (ft.getStatus() == FileTaskStatusEnum.CONVERTED) {
                    // The result's server path comes with the converted status.
                    if (ft.getTargetPath() != null) {
                        task.setTargetPath(ft.getTargetPath());
                    }
                    String savedPath = PathUtil.getConvertedFileDir() + File.separator + task.getFilename();
                    // When the download fails, nothing is stored, so the task stays unfinished and
                    // the next poll tries again.
                    if (HttpManager.downloadTaskFile(task, savedPath)) {
                        storeStatus(task, FileTaskStatusEnum.DOWNLOADED, savedPath);
                    }
                } else if (!ft.getStatus().name().equals(task.getStatus())) {
                    // Only a status that differs from the stored name is written, which avoids a
                    // database write and a row update on every poll.
                    storeStatus(task, ft.getStatus(), null);
                }
            }
            // Queued behind the updates above on the database thread.
            AppExecutors.runDbThread(() -> postUIMessage(MSG_POLL_DONE));
        });
    }

    private void storeStatus(Task task, FileTaskStatusEnum status, String savedPath) {
        // Read on the calling thread before queuing, so the value stored is the one this poll's
        // response set.
        String targetPath = task.getTargetPath();
        AppExecutors.runDbThread(() -> {
            TaskDao taskDao = WxRApplication.getDatabase().taskDao();
            // The row is read fresh by id, so only the status, the target path and, after a
            // download, the saved path and file name change on the stored task.
            Task t = taskDao.getById(task.getId());
            t.setStatus(status.name());
            t.setTargetPath(targetPath);
            if (savedPath != null) {
                t.setSavedPath(savedPath);
                // The name is what follows the last separator, e.g. dir/report.pdf gives
                // report.pdf; with no separator lastIndexOf gives -1 and the whole path is kept.
                t.setFilename(savedPath.substring(savedPath.lastIndexOf(File.separator) + 1));
            }
            taskDao.updateAll(t);
            postUIMessage(MSG_TASK_UPDATED, 0, 0, t);
        });
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_TASKS_LOADED:
                tasks = (List<Task>) message.obj;
                adapter.setAllTasks(tasks);
                adapter.filter(etTaskKeyWord.getText().toString());
                // A poll is scheduled only if none is running and the tab is still in view when
                // the load arrives, since the user may have left in the meantime.
                if (!polling && isResumed() && !isHidden()) {
                    polling = true;
                    schedulePoll();
                }
                break;
            case MSG_TASK_UPDATED:
                Task updated = (Task) message.obj;
                Task shown = Linq.of(tasks).first(t -> t.getId() == updated.getId());
                if (shown != null) {
                    // Copying onto the in-memory task lets the next poll see the new status; the
                    // adapter is then told which task changed.
                    shown.setStatus(updated.getStatus());
                    shown.setSavedPath(updated.getSavedPath());
                    shown.setFilename(updated.getFilename());
                    adapter.updateTask(updated.getId());
                }
                break;
            case MSG_POLL_DONE:
                // A poll that finishes after stopPolling starts no other.
                if (polling) {
                    schedulePoll();
                }
                break;
        }
    }
}
