package com.pribevel.wechatrestore.ui.fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pribevel.wechatrestore.ui.BaseActivity;

/**
 * Base of the app's fragments: the toolbar title of the hosting BaseActivity, and UI messages
 * posted from any thread and handled in processUIMessage on the main thread while the fragment is
 * added.
 */
public class BaseFragment extends Fragment {

    protected Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded()) {
                processUIMessage(msg);
            }
        }
    };

    public void setToolbarTitle(String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(title);
        }
    }

    /**
     * Empty by default; subclasses override it to handle their UI messages.
     */
    public void processUIMessage(Message message) {

    }

    public void postUIMessage(int what) {
        uiHandler.obtainMessage(what).sendToTarget();
    }

    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        uiHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }
}
