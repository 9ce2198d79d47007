package com.pribevel.wechatrestore.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler of one BaseActivity's UI messages: delivered to processUIMessage while the
 * activity is in the foreground, kept while it is paused or stopped and delivered in order when it
 * resumes, dropped once it is destroyed. Posted Runnables run as usual.
 */
public class ActivitySafeHandler extends Handler {
    private final WeakReference<BaseActivity> activityRef;
    private final List<Message> pending = new ArrayList<>();
    private boolean paused = false;
    private boolean destroyed = false;

    public ActivitySafeHandler(BaseActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseActivity activity = activityRef.get();
        if (destroyed || activity == null) {
            return;
        }
        if (paused) {
            // The message goes back to the pool after this call, so a copy is kept.
            pending.add(Message.obtain(msg));
            return;
        }
        activity.processUIMessage(msg);
    }

    public void onResume() {
        paused = false;
        List<Message> messages = new ArrayList<>(pending);
        pending.clear();
        for (Message msg : messages) {
            handleMessage(msg);
            msg.recycle();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
        paused = true;
    }

    public void onDestory() {
        destroyed = true;
        pending.clear();
    }
}
