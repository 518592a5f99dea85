/*
 * Drives the My tab of MainActivity and the screens it opens under Robolectric, against an
 * in-process server whose state the tests seed through post calls and read back to check what the
 * app sent. Shared helpers build a logged-in MainActivity (loggedIn), open its settings screen
 * (settings), or replay a cold start through LogoActivity (tabAfterRestart) so that server changes
 * made after login show up. Background work is awaited with waitFor before each assertion. The
 * string and regex checks expect texts to return the visible strings separated by "|".
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sylalio.kdw.activity.AccountVerifyActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.FeedBackActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MyCircleActivity;
import com.sylalio.kdw.activity.MyMeetActivity;
import com.sylalio.kdw.activity.MyOrderActivity;
import com.sylalio.kdw.activity.MyRelationActivity;
import com.sylalio.kdw.activity.MyWalletActivity;
import com.sylalio.kdw.activity.RecommendActivity;
import com.sylalio.kdw.activity.SettingActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.PreferenceHelper;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.sylalio.kdw.activity.HelpCenterActivity;
import com.sylalio.kdw.activity.OfficialWxActivity;
import com.sylalio.kdw.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** The My tab and the screens it opens: invitations, feedback and settings. */
public class MyTabTest extends AppTestBase {

    /** Registers and logs in through the app; returns MainActivity with the My tab bound. */
    static MainActivity loggedIn(String mobile) throws Exception {
        // Registering before startApp means the account already exists when the login form submits
        // with the same password.
        registerUser(mobile, "abc123");
        MainActivity main = startApp();
        login(main, mobile, "abc123");
        // Login completes asynchronously, so the header row showing the mobile is the sign that
        // the My tab has bound the logged-in user.
        waitFor(() -> texts(main.findViewById(R.id.line_head)).contains(mobile));
        return main;
    }

    /**
     * Reads the token straight from server state, so a test can call endpoints as that user
     * without going through the UI.
     */
    static String token(String mobile) {
        return server.getState().userByMobile(mobile).token;
    }

    @Test
    public void myTabShowsTheAccountAndOpensEachRow() throws Exception {
        registerUser("13900000001", "abc123");
        // The portrait is uploaded before login, so the user object built at login already carries
        // the server's portrait URL compared below.
        post("uploadPortrait", "oauthToken", token("13900000001"), "portrait", "/9b/5COFTiMXMdETEC==");
        MainActivity main = loggedIn("13900000001");
        View tab = main.findViewById(R.id.line_head).getRootView();
        String shown = texts(tab);
        // The header prints the number twice: masked, with the first three and last four digits
        // kept, then in full.
        assertTrue(shown, shown.contains("139****0001|13900000001|"));
        assertEquals("0.00", ((TextView) tab.findViewById(R.id.total_amount)).getText().toString());
        assertEquals("去认证", ((TextView) tab.findViewById(R.id.certification)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.is_verify).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.line_need_more).getVisibility());
        assertEquals(server.getState().userByMobile("13900000001").portraitUrl,
                ApplicationController.getLoginUser().getUserHeadUrl());

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so a new
        // row needs its screen at the same index.
        int[] rows = {R.id.line_head, R.id.line_wallet, R.id.line_certification, R.id.line_order, R.id.line_relation,
                R.id.line_circle, R.id.line_meet, R.id.line_recommend, R.id.line_need_more, R.id.line_setting,
                R.id.feedback};
        Class<?>[] screens = {BusinessCardActivity.class, MyWalletActivity.class, AccountVerifyActivity.class,
                MyOrderActivity.class, MyRelationActivity.class, MyCircleActivity.class, MyMeetActivity.class,
                RecommendActivity.class, BusinessCardEditActivity.class, SettingActivity.class, FeedBackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
            // launch caused by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** The tab as a later start shows it (the login is kept in the preferences). */
    static View tabAfterRestart(String mobile) throws Exception {
        // Replays an app start so the tab reloads the account from the server and picks up changes
        // made behind the app's back.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The empty body is intended: each call pops one recorded start until none remain, so the
        // start that follow finds is the splash's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens started before, so the splash's start is the next one
        }
        com.sylalio.kdw.activity.LogoActivity logo =
                org.robolectric.Robolectric.buildActivity(com.sylalio.kdw.activity.LogoActivity.class).setup().get();
        // The splash forwards asynchronously, so the wait lasts until it has recorded a start.
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        MainActivity main = follow(logo, MainActivity.class);
        main.findViewById(R.id.rb_my).performClick();
        // The argument is whatever the header should show: the mobile before verification, the
        // real name after it (see the call with the name below).
        waitFor(() -> texts(main.findViewById(R.id.line_head)).contains(mobile));
        return main.findViewById(R.id.line_head).getRootView();
    }

    @Test
    public void verificationLabelFollowsTheReviewAndCompleteCardHidesMoreInfo() throws Exception {
        loggedIn("13900000002");
        // A real-name submission leaves the review pending; the tab only shows it after
        // tabAfterRestart.
        post("myAccountRealName", "oauthToken", token("13900000002"), "realName", "张三",
                "pic1", "/9b/5COFTiMXMdETEC==", "pic2", "/9b/5COFTiMXMdETEC==");
        View tab = tabAfterRestart("13900000002");
        assertEquals("认证审核中", ((TextView) tab.findViewById(R.id.certification)).getText().toString());
        // While the review is pending, the certification row stays tappable.
        assertTrue(tab.findViewById(R.id.line_certification).isEnabled());

        // A rejection with a reason turns the label into the not-passed text.
        server.getState().reviewRealName("13900000002", false, "照片不清晰");
        tab = tabAfterRestart("13900000002");
        assertEquals("认证未通过", ((TextView) tab.findViewById(R.id.certification)).getText().toString());

        // A second submission is approved, and personalInfoUpd fills the card, which is what hides
        // line_need_more further down.
        post("myAccountRealName", "oauthToken", token("13900000002"), "realName", "张三",
                "pic1", "/9b/5COFTiMXMdETEC==", "pic2", "/9b/5COFTiMXMdETEC==");
        server.getState().reviewRealName("13900000002", true, "");
        post("personalInfoUpd", "oauthToken", token("13900000002"), "realName", "张三", "gender", "400",
                "residenceProvince", "1", "residenceCity", "2", "companyName", "某某金融");
        // Once verified, the header shows the real name instead of the mobile, so the wait is on
        // the name.
        tab = tabAfterRestart("张三");
        assertEquals("张三", ((TextView) tab.findViewById(R.id.certification)).getText().toString());
        // A verified account gets a disabled certification row and a visible verify badge.
        assertFalse(tab.findViewById(R.id.line_certification).isEnabled());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.is_verify).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.line_need_more).getVisibility());
    }

    @Test
    public void loggedOutMyTabAsksForLoginAndCancelGoesBackHome() throws Exception {
        // With no login, tapping the My tab starts LoginOrRegisterActivity for a result instead of
        // showing the tab.
        MainActivity main = startApp();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginOrRegisterActivity.class.getName(), request.intent.getComponent().getClassName());
        // A cancelled login sends the user back to the home tab, and no fragment tagged "My" is
        // left behind.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_index)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("My") == null);
    }

    static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.line_setting).performClick();
        return follow(main, SettingActivity.class);
    }

    @Test
    public void invitationsShowCodeQrInvitedAndRewards() throws Exception {
        registerUser("13900000003", "abc123");
        String code = server.getState().userByMobile("13900000003").inviteCode;
        // Both invitees register with the inviter's code, each using the SMS code that sendCaptcha
        // just stored for that mobile.
        for (String m : new String[] {"13900000004", "13900000005"}) {
            post("sendCaptcha", "mobile", m, "type", "1");
            post("register", "mobile", m, "captcha", server.getState().lastSmsCode(m), "password", "x",
                    "deviceToken", "test", "inviteCode", code);
        }
        MainActivity main = loggedIn("13900000003");
        main.findViewById(R.id.line_recommend).performClick();
        RecommendActivity r = follow(main, RecommendActivity.class);
        assertEquals("我的邀请码：" + code, ((TextView) r.findViewById(R.id.tv_invite_code)).getText().toString());
        waitFor(() -> ((android.widget.ImageView) r.findViewById(R.id.iv_code)).getDrawable() != null);

        // a screen left before its QR task runs: the task still finishes, on the activity it began with
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // Five tasks blocked on the latch are queued first, so the QR work of the screen built
        // below is held back behind them until countDown.
        for (int i = 0; i < 5; i++) {
            com.sylalio.kdw.util.ThreadPoolManager.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // The lambda cannot rethrow, so it restores the interrupt flag instead.
                    Thread.currentThread().interrupt();
                }
            });
        }
        org.robolectric.android.controller.ActivityController<RecommendActivity> left =
                org.robolectric.Robolectric.buildActivity(RecommendActivity.class, r.getIntent()).setup();
        android.widget.ImageView leftQr = left.get().findViewById(R.id.iv_code);
        // The activity is destroyed before the latch opens, so its QR task runs after destroy; the
        // wait proves the image still arrives on that view.
        left.destroy();
        busy.countDown();
        waitFor(() -> leftQr.getDrawable() != null);

        r.findViewById(R.id.rb_invite_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View list = r.getSupportFragmentManager().findFragmentByTag("RecommendListFragment").getView();
        waitFor(() -> texts(list).contains("已邀请2人"));
        // The regex fixes the order: the later invitee (…0005) is listed before the earlier one.
        assertTrue(texts(list), texts(list).matches("已邀请2人\\|139\\*\\*\\*\\*0005\\|.*139\\*\\*\\*\\*0004\\|.*"));

        r.findViewById(R.id.rb_invite_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rewards = r.getSupportFragmentManager().findFragmentByTag("RecommendRewardFragment").getView();
        // Waits until the loading placeholder text has gone before reading the rewards.
        waitFor(() -> !texts(rewards).contains("加载"));
        // The total of 20.00 is the two 10.00 invite rewards, listed newest first as in the invite
        // list.
        assertTrue(texts(rewards), texts(rewards).matches("累计奖励：20.00元\\|邀请注册奖励\\|10.00\\|13900000005\\|.*"
                + "邀请注册奖励\\|10.00\\|13900000004\\|.*"));
    }

    @Test
    public void feedbackReachesTheStandIn() throws Exception {
        MainActivity main = loggedIn("13900000006");
        main.findViewById(R.id.feedback).performClick();
        FeedBackActivity f = follow(main, FeedBackActivity.class);
        EditText content = f.findViewById(R.id.et_content);
        // A whitespace-only entry reads back as empty, and the OK button stays disabled until real
        // content is typed.
        content.setText("   ");
        assertEquals("", content.getText().toString());
        assertFalse(f.findViewById(R.id.btn_ok).isEnabled());
        // The run of blank lines reaches the server as a single space (see the assertion on
        // last[1]).
        content.setText("希望增加\n\n夜间模式");
        ((EditText) f.findViewById(R.id.et_contact_way)).setText("qq 12345");
        f.findViewById(R.id.btn_ok).performClick();
        waitFor(f::isFinishing);
        // Each feedback entry is an array of user id, content and contact, and the newest entry is
        // the last one.
        String[] last = server.getState().feedback.get(server.getState().feedback.size() - 1);
        assertEquals("希望增加 夜间模式", last[1]);
        assertEquals("qq 12345", last[2]);
        assertEquals(String.valueOf(server.getState().userByMobile("13900000006").id), last[0]);
    }

    @Test
    public void settingsRowsOpenAboutHelpOfficialShareAndCall() throws Exception {
        SettingActivity s = settings(loggedIn("13900000007"));

        // the push switch turns push off, then on again, and the choice is kept
        android.widget.CheckBox push = s.findViewById(R.id.notify);
        click(push);
        // Each read uses the default opposite to the expected value, so the assertion passes only
        // if a value was actually stored.
        assertFalse(PreferenceHelper.getBoolean(s, "notify_switch", true));
        click(push);
        assertTrue(PreferenceHelper.getBoolean(s, "notify_switch", false));
        assertTrue(push.isChecked());

        s.findViewById(R.id.line_about).performClick();
        WebviewActivity about = follow(s, WebviewActivity.class);
        // WebView.postUrl is not recorded under Robolectric: the screen's url, posted by default
        assertEquals(server.baseUrl() + "aboutUs", about.getIntent().getStringExtra("url"));
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        // Posts aboutUs directly to check the page the server returns for that url.
        assertTrue(post("aboutUs").contains("<title>关于我们</title>"));

        s.findViewById(R.id.line_help).performClick();
        HelpCenterActivity help = follow(s, HelpCenterActivity.class);
        ExpandableListView faq = help.findViewById(R.id.ex_list_help_center);
        // The help list has 11 groups; expanding the first adds its child rows, so the text splits
        // into at least three parts.
        assertEquals(11, faq.getExpandableListAdapter().getGroupCount());
        faq.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(faq).split("\\|").length >= 3);

        s.findViewById(R.id.line_wx).performClick();
        OfficialWxActivity wx = follow(s, OfficialWxActivity.class);
        waitFor(() -> ((android.widget.ImageView) wx.findViewById(R.id.iv_code)).getDrawable() != null);

        s.findViewById(R.id.line_share_friend).performClick();
        // Sharing shows a dialog whose text must contain the app's download link.
        android.app.Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(texts(board.getWindow().getDecorView()).contains("http://a.app.qq.com/o/simple.jsp?pkgname=com.sylalio.kdw"));
        board.dismiss();

        s.findViewById(R.id.line_call_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog call = ShadowDialog.getLatestDialog();
        // Confirming the call dialog starts an ACTION_CALL intent through the application, not the
        // activity.
        call.findViewById(R.id.btn_call_phone_ok).performClick();
        Intent dial = shadowOf(s.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheNewVersion() throws Exception {
        SettingActivity s = settings(loggedIn("13900000008"));
        TextView label = s.findViewById(R.id.version);
        // Opening settings runs an update check by itself, which first sets the label to the
        // up-to-date text.
        waitFor(() -> label.getText().toString().equals("已是最新版本"));
        click(s.findViewById(R.id.line_test_version));
        waitFor(() -> "已是最新版本".equals(toast()));

        // A newer version offered by the server makes the check set the new-version label and open
        // an AlertDialog with the name and notes.
        server.getState().offerUpdate(23, "3.2.0", "修复若干问题", false);
        try {
            click(s.findViewById(R.id.line_test_version));
            waitFor(() -> label.getText().toString().equals("发现新版本"));
            android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 3.2.0", shadowOf(offer).getTitle().toString());
            assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
        } finally {
            // The finally block puts back the 22 / "3.1.1" offer, so the static server is not left
            // offering an update to later tests.
            server.getState().offerUpdate(22, "3.1.1", "", false);
        }
    }
}
