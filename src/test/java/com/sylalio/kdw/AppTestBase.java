package com.sylalio.kdw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.LogoActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        System.setProperty("kdw.api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Requests still under way belong to this test's app: their answers must not reach the next test's. */
    @After
    public void cancelRequests() {
        VolleyHelper.getRequestQueue().cancelAll(request -> true);
    }

    /** A first start, as a person makes it: through the guide pages to MainActivity. */
    protected static MainActivity startApp() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ViewPager pager = logo.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> {
            for (View v : pager.getTouchables()) {
                if (v.getId() == R.id.btn_ok) {
                    v.performClick();
                }
            }
            return shadowOf(logo).peekNextStartedActivity() != null;
        });
        return follow(logo, MainActivity.class);
    }

    /** Registers a user with the stand-in through its own endpoints, as the app's register step does. */
    protected static void registerUser(String mobile, String password) throws Exception {
        post("sendCaptcha", "mobile", mobile, "type", "1");
        post("register", "mobile", mobile, "captcha", server.getState().lastSmsCode(mobile),
                "password", CommonUtils.encryptPassword(password), "deviceToken", "test");
    }

    /** Posts a form to the stand-in and returns its JSON answer. */
    protected static String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Logs in through the app's screens from the "my" tab; the tab then shows the user. */
    protected static void login(MainActivity main, String mobile, String password) throws Exception {
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // the login screen is built here, so it leaves the list of started activities too
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        LoginOrRegisterActivity screen = Robolectric.buildActivity(LoginOrRegisterActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(mobile);
        click(screen.findViewById(R.id.btn_next));
        waitFor(() -> screen.findViewById(R.id.et_password) != null);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        click(screen.findViewById(R.id.btn_ok));
        waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button guarded by CommonUtils.isFastClick, which ignores a click within 500 ms of the last. */
    protected static void click(View button) throws Exception {
        Thread.sleep(510);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last toast's text (the app's toasts carry it in their own view), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.tv_msg) != null) {
            return ((TextView) t.getView().findViewById(R.id.tv_msg)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The pull. The header's scroll would animate on a clock that stands still while the looper idles, so it is
     * made instant; the clock then runs on for the frame's minimal loading time.
     */
    protected static void pullToRefresh(PtrFrameLayout ptr, Callable<Boolean> done) throws Exception {
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh(true);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while ((ptr.isRefreshing() || !done.call()) && System.currentTimeMillis() < end);
        assertTrue(done.call());
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, next);
        return c.setup().get();
    }

    /** The visible texts of a view tree, joined by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
