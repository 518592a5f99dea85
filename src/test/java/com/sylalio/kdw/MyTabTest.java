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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The My tab (J58) and the screens it opens: invitations, feedback and settings (J64-J70). */
public class MyTabTest extends AppTestBase {

    /** Registers and logs in through the app; returns MainActivity with the My tab bound. */
    static MainActivity loggedIn(String mobile) throws Exception {
        registerUser(mobile, "abc123");
        MainActivity main = startApp();
        login(main, mobile, "abc123");
        waitFor(() -> texts(main.findViewById(R.id.line_head)).contains(mobile));
        return main;
    }

    static String token(String mobile) {
        return server.getState().userByMobile(mobile).token;
    }

    @Test
    public void myTabShowsTheAccountAndOpensEachRow() throws Exception {
        registerUser("13900000001", "abc123");
        post("uploadPortrait", "oauthToken", token("13900000001"), "portrait", "/9j/4AAQSkZJRgABAQ==");
        MainActivity main = loggedIn("13900000001");
        View tab = main.findViewById(R.id.line_head).getRootView();
        String shown = texts(tab);
        assertTrue(shown, shown.contains("139****0001|13900000001|"));
        assertEquals("0.00", ((TextView) tab.findViewById(R.id.total_amount)).getText().toString());
        assertEquals("去认证", ((TextView) tab.findViewById(R.id.certification)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.is_verify).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.line_need_more).getVisibility());
        assertEquals(server.getState().userByMobile("13900000001").portraitUrl,
                ApplicationController.getLoginUser().getUserHeadUrl());

        int[] rows = {R.id.line_head, R.id.line_wallet, R.id.line_certification, R.id.line_order, R.id.line_relation,
                R.id.line_circle, R.id.line_meet, R.id.line_recommend, R.id.line_need_more, R.id.line_setting,
                R.id.feedback};
        Class<?>[] screens = {BusinessCardActivity.class, MyWalletActivity.class, AccountVerifyActivity.class,
                MyOrderActivity.class, MyRelationActivity.class, MyCircleActivity.class, MyMeetActivity.class,
                RecommendActivity.class, BusinessCardEditActivity.class, SettingActivity.class, FeedBackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void verifiedUserSeesRealNameAndBadge() throws Exception {
        registerUser("13900000002", "abc123");
        post("myAccountRealName", "oauthToken", token("13900000002"), "realName", "张三",
                "pic1", "/9j/4AAQSkZJRgABAQ==", "pic2", "/9j/4AAQSkZJRgABAQ==");
        server.getState().reviewRealName("13900000002", true, "");
        MainActivity main = loggedIn("13900000002");
        View tab = main.findViewById(R.id.line_head).getRootView();
        assertEquals("张三", ((TextView) tab.findViewById(R.id.certification)).getText().toString());
        assertFalse(tab.findViewById(R.id.line_certification).isEnabled());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.is_verify).getVisibility());
    }

    @Test
    public void loggedOutMyTabAsksForLoginAndCancelGoesBackHome() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginOrRegisterActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_index)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("My") == null);
    }
}
