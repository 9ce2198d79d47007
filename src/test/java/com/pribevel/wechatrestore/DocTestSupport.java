package com.pribevel.wechatrestore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.UserUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Waiting on the app's background work, signing in, and the main screen's tab bar, for the doc tool's tests. */
public final class DocTestSupport {

    private DocTestSupport() {
    }

    /** FileProvider keeps the roots of the first test's folders; each test has new ones. */
    public static void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The next screen started for cls (other starts are passed over). */
    public static Intent awaitStarted(Class<? extends Activity> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in and caches the login as LaunchActivity does. */
    public static void signIn() {
        String password = UserUtil.getPassword();
        CacheUtil.setLoginData(HttpManager.login(UserUtil.getUsername(), password).getData(), password);
    }

    /** Keeps an empty password for this device's account, which the server refuses at sign-in. */
    public static void forgetPassword() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_cache", Context.MODE_PRIVATE).edit().putString("password", "").commit();
    }

    /** Holds the app's database thread until the returned latch is counted down. */
    public static CountDownLatch holdDbThread() {
        CountDownLatch held = new CountDownLatch(1);
        AppExecutors.runDbThread(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        return held;
    }

    /** Runs the query on the app's database thread, after the writes queued there. */
    public static <T> T db(Callable<T> query) throws Exception {
        FutureTask<T> read = new FutureTask<>(query);
        AppExecutors.runDbThread(read);
        return read.get();
    }

    /** Caches a login holding the product when one is given (none: no membership). */
    public static void login(ProductTypeEnum product) {
        String products = product == null ? "[]" : "[{\"productTypeNo\":" + product.getTypeno() + ",\"valid\":true}]";
        CacheUtil.setLoginData(GsonUtil.fromJson("{\"username\":\"u\",\"token\":\"t\",\"userProducts\":" + products + "}", LoginData.class), "p");
    }

    /** The bottom tab bar's titles, in order. */
    public static List<String> tabTitles(Activity main) {
        ViewGroup bar = main.findViewById(R.id.bottom_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** Taps the tab with this title. */
    public static void tapTab(Activity main, String title) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(tabTitles(main).indexOf(title)).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
