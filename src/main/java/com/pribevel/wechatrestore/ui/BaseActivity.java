/*
 * Shared base for the app's screens. onCreate inflates the subclass layout from getLayoutId, wires
 * the toolbar and then calls the initView hook, so subclasses build their UI there with the
 * toolbar already usable. Lifecycle callbacks forward to the analytics agent and to uiHandler, and
 * onDestroy drops pending messages and closes both dialogs. The navigation helpers share the
 * redirecting flag, so only one screen launch happens per resume. Other helpers manage one message
 * dialog and one progress dialog, switch fragments in fragment_container, hide the keyboard on
 * outside taps and post messages to uiHandler.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected TextView toolbar_title;
    protected MaterialDialog materialDialog;
    protected MaterialDialog progressDialog;
    protected ActivitySafeHandler uiHandler;
    /**
     * Guards navigation: the first go* call flips it to true and later calls are ignored until
     * onResume resets it, so a double tap cannot start a screen twice.
     */
    protected AtomicBoolean redirecting = new AtomicBoolean(false);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Created before setContentView and initView, so subclasses can already post UI messages
        // from initView.
        uiHandler = new ActivitySafeHandler(this);
        setContentView(getLayoutId());
        // Must follow setContentView because it looks up R.id.toolbar and R.id.toolbar_title in
        // the inflated layout, and must precede initView so that setToolbarTitle works there.
        internalInitToolbar();
        initView();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens navigation each time the screen returns to the foreground, for example after
        // coming back from an activity started by goActivity.
        redirecting.set(false);
        MobclickAgent.onResume(this);
        uiHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        uiHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so nothing queued for this activity is handled after
        // it is destroyed. The dialogs are dismissed so none outlives the activity window.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.onDestory();
        dismissDialog();
        dismissPgDialog();
    }

    protected void initView() {

    }

    /**
     * Fragment currently shown in fragment_container, or null before the first showFragment call.
     */
    Fragment mTempFragment = null;
    public void showFragment(Fragment fragment) {
        // Passing the fragment that is already current does nothing, so repeated calls with the
        // same fragment are harmless.
        if (fragment != mTempFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (null != mTempFragment) {
                ft.hide(mTempFragment);
            }
            // A fragment is added to R.id.fragment_container on its first display and only shown
            // after that, so its view and state are kept while it is hidden.
            if (!fragment.isAdded()) {
                ft.add(R.id.fragment_container, fragment).commit();
            } else {
                ft.show(fragment).commit();
            }
            mTempFragment = fragment;
        }
    }

    public void goActivity(Class<? extends Activity> activityClass) {
        goActivity(activityClass, false, null);
    }

    public void goActivity(Class<? extends Activity> activityClass, Bundle bundle) {
        goActivity(activityClass, false, bundle);
    }

    public void goActivity(Class<? extends Activity> activityClass, boolean finish) {
        goActivity(activityClass, finish, null);
    }

    /**
     * The bundle is optional here, and null adds no extras. With finish true this activity closes
     * after starting the target, so back does not return to it.
     */
    public void goActivity(Class<? extends Activity> activityClass, boolean finish, Bundle bundle) {
        if (!redirecting.getAndSet(true)) {
            Intent intent = new Intent();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.setClass(this, activityClass);
            startActivity(intent);
            if (finish) {
                this.finish();
            }
        }
    }

    /**
     * Same as the overload above with the last two parameters swapped, except that the bundle is
     * always passed to putExtras.
     */
    public void goActivity(Class<? extends Activity> activityClass, Bundle bundle, boolean finish) {
        if (!redirecting.getAndSet(true)) {
            Intent intent = new Intent();
            intent.setClass(this, activityClass);
            intent.putExtras(bundle);
            startActivity(intent);
            if (finish) {
                this.finish();
            }
        }
    }

    /**
     * The NavigateUtil helpers below start their screens under the same redirecting guard, and the
     * finish flag closes this activity afterwards.
     */
    public void goContactInfoActivity(String userName, boolean finish) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goContactInfoActivity(this, userName);
            if (finish) {
                this.finish();
            }
        }
    }
    public void goChatMessageActivity(String talker, boolean finish) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goChatMessageActivity(this, talker);
            if (finish) {
                this.finish();
            }
        }
    }
    public void goImageViewActivity(String imgPath, boolean isRecovered, boolean finish) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goImageViewActivity(this, imgPath, isRecovered);
            if (finish) {
                this.finish();
            }
        }
    }

    public void goBuyProductActivity(ProductTypeEnum productType, String title, boolean finish) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goBuyProductActivity(this, productType, title);
            if (finish) {
                this.finish();
            }
        }
    }

    public void showMDialog(String title, String content, String okLabel, MaterialDialog.SingleButtonCallback onOk, boolean canceledOnTouchOutside) {
        showMDialog(title, content, okLabel, onOk, null, null, null, null, canceledOnTouchOutside);
    }

    public void showMDialog(String title, String content, String okLabel, MaterialDialog.SingleButtonCallback onOk, String heightLight, MaterialDialog.SingleButtonCallback onHeightLight, boolean canceledOnTouchOutside) {
        showMDialog(title, content, okLabel, onOk, heightLight, onHeightLight, null, null, canceledOnTouchOutside);
    }

    public void showMDialog(String title, String content, String okLabel, MaterialDialog.SingleButtonCallback onOk, String heightLight, MaterialDialog.SingleButtonCallback onHeightLight, String midLabel, MaterialDialog.SingleButtonCallback midOk, boolean canceledOnTouchOutside) {
        showMDialog(title, content, okLabel, onOk, heightLight, onHeightLight, midLabel, midOk, canceledOnTouchOutside, false);
    }

    /**
     * Builds and shows a new dialog on every call. The positive, negative and neutral buttons get
     * okLabel, heightLight and midLabel with their callbacks. The shorter overloads pass
     * autoDismiss false, so a button click leaves the dialog open unless its callback closes it or
     * calls dismissDialog. The dialog shown before is closed first.
     */
    public void showMDialog(String title, String content, String okLabel, MaterialDialog.SingleButtonCallback onOk, String heightLight, MaterialDialog.SingleButtonCallback onHeightLight, String midLabel, MaterialDialog.SingleButtonCallback midOk, boolean canceledOnTouchOutside, boolean autoDismiss) {
        dismissDialog();
        materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(okLabel)
                .negativeText(heightLight)
                .neutralText(midLabel)
                .onPositive(onOk)
                .onNegative(onHeightLight)
                .onNeutral(midOk)
                .autoDismiss(autoDismiss)
                .canceledOnTouchOutside(canceledOnTouchOutside)
                .show();
    }

    public void dismissDialog() {
        if (materialDialog != null) {
            materialDialog.dismiss();
            // Cleared so that a second call, including the one in onDestroy, does nothing.
            materialDialog = null;
        }
    }

    public void showPgDialog(String title, String content) {
        showPgDialog(title, content, false);
    }
    /**
     * When a progress dialog already exists it is shown again as it was, and the title, content
     * and showClose arguments are ignored. Only dismissPgDialog clears it, so the next call builds
     * a new one. showClose also makes the dialog cancelable by the back key.
     */
    public void showPgDialog(String title, String content, boolean showClose) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            MaterialDialog.Builder buider = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .progress(true, 0)
                    .cancelable(showClose)
                    .canceledOnTouchOutside(false);

            if (showClose) {
                // The close button only dismisses the dialog and keeps progressDialog set, so a
                // later showPgDialog call reopens this same dialog.
                buider.positiveText("关闭").onPositive((dlg, which) -> {
                    dlg.dismiss();
                });
            }
            progressDialog  = buider.show();
        }
    }

    public void showPgDialog() {
        showPgDialog("加载中", "正在加载数据，请稍后...");
    }

    public void dismissPgDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Expects a progress dialog to exist, that is, a call after showPgDialog and before
     * dismissPgDialog.
     */
    public void updatePgDialogContent(String content) {
        progressDialog.setContent(content);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void postEvent(Object message) {
        EventBus.getDefault().post(message);
    }

    /**
     * Default action for the navigation icon set by setToolbarLeftIcon; subclasses may override
     * it.
     */
    public void onToolbarLeftIconClicked() {
        onBackPressed();
    }

    private void internalInitToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The built-in title is blanked because titles are shown in toolbar_title through
        // setToolbarTitle.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
    }

    /**
     * A resource id of 0 removes the icon. Any other id shows it and routes clicks to
     * onToolbarLeftIconClicked. Returns this so the call can chain with setToolbarTitle and
     * setToolbarColor.
     */
    public BaseActivity setToolbarLeftIcon(@DrawableRes int leftIcon) {
        if (leftIcon != 0) {
            toolbar.setNavigationIcon(leftIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.onToolbarLeftIconClicked();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
        return this;
    }

    public BaseActivity setToolbarTitle(String title) {
        toolbar_title.setText(title);
        return this;
    }

    public BaseActivity setToolbarColor(Drawable background) {
        // View.setBackground exists from API 16, so on older versions the toolbar keeps its
        // current background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(background);
        }
        return this;
    }

    // 解决EditText不隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only presses are checked. The event is always passed on to super, so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取到触点View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: an EditText at window position (100, 200) with size 300 x 50 spans x 100..400
        // and y 200..250. A press at (150, 220) keeps the keyboard, and a press at (150, 300)
        // hides it. The bounds are exclusive, so a press exactly on an edge counts as outside.
        // Focus on anything other than an EditText returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {
                    0,
                    0
            };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // 点击如果不是EditText的区域，则隐藏键盘
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //点击位置在EditText的内部，要留着键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means the view has no window and there is nothing to hide. HIDE_NOT_ALWAYS
        // keeps a keyboard that was shown with SHOW_FORCED.
        if (token != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Empty by default; subclasses override it to handle their UI messages.
     */
    public void processUIMessage(Message msg) {

    }

    public void postUIMessage(int what) {
        // Message.obtain reuses a pooled message already targeted at uiHandler, and sendToTarget
        // queues it there. The message is handled later on the handler's thread, not during this
        // call.
        Message msg = Message.obtain(uiHandler);
        msg.what = what;
        msg.sendToTarget();
    }

    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(uiHandler);
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * The bundle is attached with setData and is read back with getData when the message is
     * handled.
     */
    public void postUIMessage(int what, Bundle data) {
        Message msg = Message.obtain(uiHandler);
        msg.what = what;
        msg.setData(data);
        msg.sendToTarget();
    }
}
