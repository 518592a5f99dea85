package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sylalio.kdw.activity.ChangePassWordActivity;
import com.sylalio.kdw.activity.ForgetPasswordActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.RegisterSuccessActivity;
import com.sylalio.kdw.activity.SettingActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Account jobs: log in, register, reset password, log out, forced logout,
 * change password. */
public class AccountTest extends AppTestBase {

    @Test
    public void logIn() throws Exception {
        registerUser("13800000001", "abc123");
        MainActivity main = startApp();
        login(main, "13800000001", "abc123");
        assertTrue(ApplicationController.isLoggedIn());
        assertEquals(server.getState().userByMobile("13800000001").token,
                PreferenceHelper.getString(main, "oauth_token", ""));
        // the device token sent at login is the one the push stand-in registered
        assertEquals(main.getSharedPreferences("umeng_push", 0).getString("device_token", null),
                ApplicationController.getCityName());
        // The page may show the phone masked, keeping the first three and last four digits, or in
        // full; either one passes.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("138****0001")
                || texts(main.getWindow().getDecorView()).contains("13800000001"));
    }

    /** The login screen from the "my" tab of a logged-out user. */
    private static LoginOrRegisterActivity openLogin(MainActivity main) {
        main.findViewById(R.id.rb_my).performClick();
        // Running the queued main-looper work lets the tap's activity start happen before follow
        // picks up the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        return follow(main, LoginOrRegisterActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the phone and taps next; waits for the step after it, when there is one. */
    private static void enterPhone(Activity screen, String mobile, int nextStepView) throws Exception {
        type(screen, R.id.et_phone_num, mobile);
        click(screen.findViewById(R.id.btn_next));
        // Which view appears depends on the answer for the phone: et_password for a registered
        // one, verify_code for a new one, as the tests below use it.
        waitFor(() -> screen.findViewById(nextStepView) != null);
    }

    /** Logs in against the stand-in's own endpoint: its ret. */
    private static String standInLogin(String mobile, String password) throws Exception {
        // Posts the phone, the password passed through CommonUtils.encryptPassword and a fixed
        // device token; in these tests ret "0" follows a right password and "1" a wrong one.
        return new JSONObject(post("login", "mobile", mobile, "password", CommonUtils.encryptPassword(password),
                "deviceToken", "t")).getString("ret");
    }

    @Test
    public void logInMistakes() throws Exception {
        registerUser("13800000002", "abc123");
        LoginOrRegisterActivity screen = openLogin(startApp());
        // a malformed phone is refused before any request: the screen stays on the phone step
        type(screen, R.id.et_phone_num, "12800000002");
        click(screen.findViewById(R.id.btn_next));
        // The format check runs on the tap itself, so the toast is read at once, with no wait.
        assertEquals("手机号格式不正确", toast());
        // The pause and the idle give any request time to answer, so the null check below would
        // see a move to the password step.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.et_password));

        enterPhone(screen, "13800000002", R.id.et_password);
        type(screen, R.id.et_password, "abc124");
        click(screen.findViewById(R.id.btn_ok));
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        assertFalse(ApplicationController.isLoggedIn());

        // a quick double back on the first step of the forgotten-password screen just closes it
        screen.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = follow(screen, ForgetPasswordActivity.class);
        forget.onBackPressed();
        forget.onBackPressed();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void register() throws Exception {
        LoginOrRegisterActivity screen = openLogin(startApp());
        enterPhone(screen, "13800000003", R.id.verify_code);
        // the captcha button has a button's look: its label is centred
        assertEquals(android.view.Gravity.CENTER, ((android.widget.Button) screen.findViewById(R.id.btn_get_vify_code)).getGravity());
        click(screen.findViewById(R.id.btn_get_vify_code));
        waitFor(() -> "短信验证码已发送，请注意查收".equals(toast()));
        type(screen, R.id.verify_code, server.getState().lastSmsCode("13800000003"));
        type(screen, R.id.et_new_password, "abc_123");
        type(screen, R.id.et_new_password2, "abc_123");
        click(screen.findViewById(R.id.btn_ok));
        // abc_123 holds an underscore, so the rule of 6 to 12 letters or digits refuses it on the
        // device; the null check below shows no user was registered.
        assertEquals("密码为6-12位字母或数字", toast());
        assertNull(server.getState().userByMobile("13800000003"));

        type(screen, R.id.et_new_password, "abc1234");
        type(screen, R.id.et_new_password2, "abc1234");
        click(screen.findViewById(R.id.btn_ok));
        waitFor(screen::isFinishing);
        follow(screen, RegisterSuccessActivity.class);
        assertTrue(ApplicationController.isLoggedIn());
        assertEquals(server.getState().userByMobile("13800000003").token,
                PreferenceHelper.getString(screen, "oauth_token", ""));
        assertEquals("0", standInLogin("13800000003", "abc1234"));
    }

    @Test
    public void resetPassword() throws Exception {
        registerUser("13800000004", "abc123");
        LoginOrRegisterActivity screen = openLogin(startApp());
        enterPhone(screen, "13800000004", R.id.et_password);
        screen.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = follow(screen, ForgetPasswordActivity.class);
        // 13800000005 was never registered, so this screen answers with a not-registered toast and
        // stays on its phone step, which enterPhone reuses next.
        type(forget, R.id.et_phone_num, "13800000005");
        click(forget.findViewById(R.id.btn_next));
        waitFor(() -> "该手机号未注册".equals(toast()));

        // On this screen a registered phone goes on to the code step rather than the password
        // step.
        enterPhone(forget, "13800000004", R.id.verify_code);
        click(forget.findViewById(R.id.btn_get_vify_code));
        waitFor(() -> "短信验证码已发送，请注意查收".equals(toast()));
        type(forget, R.id.verify_code, server.getState().lastSmsCode("13800000004"));
        type(forget, R.id.et_new_password, "newPass9");
        type(forget, R.id.et_new_password2, "newPass9");
        click(forget.findViewById(R.id.btn_ok));
        waitFor(forget::isFinishing);
        // The reset toast is checked only after the screen has finished.
        assertEquals("密码已重置，请使用新密码登录", toast());

        // back on the login screen: the old password no longer logs in, the new one does
        type(screen, R.id.et_password, "abc123");
        click(screen.findViewById(R.id.btn_ok));
        waitFor(() -> "手机号或密码错误".equals(toast()));
        type(screen, R.id.et_password, "newPass9");
        click(screen.findViewById(R.id.btn_ok));
        waitFor(screen::isFinishing);
        assertTrue(ApplicationController.isLoggedIn());
    }

    /** Logs in from the start and opens Settings from the "my" tab. */
    private static SettingActivity settings(MainActivity main, String mobile) throws Exception {
        registerUser(mobile, "abc123");
        login(main, mobile, "abc123");
        // The settings row is awaited because it shows only once the logged-in page has loaded.
        waitFor(() -> main.findViewById(R.id.line_setting) != null);
        main.findViewById(R.id.line_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    /** The MainActivity the app started last from its application context (logout), created. */
    private static MainActivity restartedMain() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its views can be
        // clicked.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void logOut() throws Exception {
        MainActivity main = startApp();
        SettingActivity settings = settings(main, "13800000006");
        settings.findViewById(R.id.btn_log_off).performClick();
        waitFor(() -> !ApplicationController.isLoggedIn());
        assertEquals("", PreferenceHelper.getString(main, "oauth_token", ""));
        assertNull(server.getState().userByMobile("13800000006").token);

        MainActivity again = restartedMain();
        again.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no login, the my tab sends the user to the login screen.
        assertEquals(LoginOrRegisterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedLogoutAfterLoginElsewhere() throws Exception {
        registerUser("13800000007", "abc123");
        MainActivity main = startApp();
        login(main, "13800000007", "abc123");
        assertEquals("0", standInLogin("13800000007", "abc123"));

        // the next request (the order list of the rob tab) answers ret "2"
        main.findViewById(R.id.rb_rob).performClick();
        waitFor(() -> !ApplicationController.isLoggedIn());
        assertEquals("您的账号已在其他设备登录", toast());
        assertEquals("", PreferenceHelper.getString(main, "oauth_token", ""));
        MainActivity again = restartedMain();
        // each request that met ret "2" restarted the main screen; the restarted one opens the login screen
        Intent next = shadowOf(again).getNextStartedActivity();
        // Skips every queued MainActivity restart until the first other activity start.
        while (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(again).getNextStartedActivity();
        }
        assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changePassword() throws Exception {
        MainActivity main = startApp();
        SettingActivity settings = settings(main, "13800000008");
        settings.findViewById(R.id.line_changer_password).performClick();
        ChangePassWordActivity screen = follow(settings, ChangePassWordActivity.class);
        type(screen, R.id.et_old_password, "abc123");
        type(screen, R.id.et_new_password, "xyz789");
        type(screen, R.id.et_new_password2, "xyz788");
        screen.findViewById(R.id.btn_submit).performClick();
        // The mismatch is caught before any request, so the toast is read right after the tap.
        assertEquals("两次输入的密码不一致", toast());

        type(screen, R.id.et_new_password2, "xyz789");
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("1", standInLogin("13800000008", "abc123"));
        assertEquals("0", standInLogin("13800000008", "xyz789"));
    }
}
