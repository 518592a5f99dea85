/*
 * Runs the meet screens under Robolectric and checks the rules that refuse a meet action: an
 * incomplete card, a past time, a short title, the date dialog's starting day, and sign-up on
 * cancelled or finished meets. Each test seeds users and meets straight into the shared server
 * state, through MeetTest's cardUser and seed or through plain posts. It then starts the app, logs
 * in and walks the meet tab. Finally it checks the toast, the widgets, and whether the server
 * state changed or stayed the same.
 */
package com.sylalio.kdw;

import static com.sylalio.kdw.MeetTest.PW;
import static com.sylalio.kdw.MeetTest.buttons;
import static com.sylalio.kdw.MeetTest.cardUser;
import static com.sylalio.kdw.MeetTest.editForm;
import static com.sylalio.kdw.MeetTest.fill;
import static com.sylalio.kdw.MeetTest.listTexts;
import static com.sylalio.kdw.MeetTest.meetTab;
import static com.sylalio.kdw.MeetTest.openDetail;
import static com.sylalio.kdw.MeetTest.openRelease;
import static com.sylalio.kdw.MeetTest.pickCity;
import static com.sylalio.kdw.MeetTest.pickDays;
import static com.sylalio.kdw.MeetTest.releaseFragment;
import static com.sylalio.kdw.MeetTest.seed;
import static com.sylalio.kdw.MeetTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MeetDetailActivity;
import com.sylalio.kdw.activity.MyMeetActivity;
import com.sylalio.kdw.activity.ReleaseMeetActivity;
import com.sylalio.kdw.fragment.TabMeetFragment;
import com.sylalio.kdw.fragment.dialog.DateSelectDialogFragment;
import com.sylalio.kdw.view.DateSelect;
import com.sylalio.kdw.view.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The rules the meet jobs rest on: what is refused before any request, the date dialog, sign-up refusals. */
public class MeetRulesTest extends AppTestBase {

    /**
     * The list indexes passed to openDetail and tapRow count from the first meet shown, so meets
     * left over from earlier tests would shift them.
     */
    @Before
    public void noMeets() {
        server.getState().parties.clear();
    }

    @Test
    public void incompleteCardGetsCompleteCardDialog() throws Exception {
        // registerUser leaves the card empty, unlike cardUser, so the right title button brings up
        // the Attend dialog instead of a form.
        registerUser("13800000201", PW);
        MainActivity main = startApp();
        login(main, "13800000201", PW);
        TabMeetFragment tab = meetTab(main);
        click(tab.getView().findViewById(R.id.tv_right));
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("Attend") != null);
        // The dialog's root is reached through tv_top so that texts() can search every text in it.
        View dialog = ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("Attend")).getDialog()
                .findViewById(R.id.tv_top).getRootView();
        assertTrue(texts(dialog), texts(dialog).contains("请先完善个人名片资料"));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(BusinessCardEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastTimeAndShortTitleRefusedBeforeAnyRequest() throws Exception {
        // cardUser returns the user's token, which later tests pass as oauthToken.
        cardUser("13800000211", "蒋五");
        MainActivity main = startApp();
        login(main, "13800000211", PW);
        ReleaseMeetActivity form = openRelease(main, meetTab(main));

        // the dialog opens on now; confirming it is a time already past
        form.findViewById(R.id.line_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date dialog is looked up by its tag in the release fragment's child fragment
        // manager, not the activity's.
        DateSelectDialogFragment dates = (DateSelectDialogFragment) releaseFragment(form)
                .getChildFragmentManager().findFragmentByTag("SelectDate");
        // Confirming is refused here: the dialog stays added and the time field stays blank.
        dates.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("选择的聚会时间已过期，请重新选择", toast());
        assertTrue(dates.isAdded());
        assertEquals("", ((TextView) form.findViewById(R.id.time)).getText().toString());
        // The dialog is cancelled so pickDays can open a fresh one.
        dates.getDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With a valid day, city and address filled in, only the title can fail: "周末聚会" has four
        // characters, one short of the five the toast asks for.
        pickDays(form, 1);
        pickCity(form, 1, 0); // 天津 - 和平区
        fill(form, "周末聚会", "和平区南京路100号", "一起喝茶聊聊天");
        click(form.findViewById(R.id.tv_right));
        assertEquals("主题不少于5个字", toast());
        // The form stays open and parties stays empty, which shows that the check ran before any
        // publish request.
        assertFalse(form.isFinishing());
        assertTrue(server.getState().parties.isEmpty());
    }

    @Test
    public void dateDialogOpensOnTheMeetsOwnDay() throws Exception {
        String a = cardUser("13800000221", "沈六");
        // later in its day than now: three whole days and two minutes from now
        long start = System.currentTimeMillis() + 3 * 86400000L + 120000L;
        // seed returns the new meet's id, and this overload also takes the start time.
        int id = seed(a, 701, "三天后的聚会活动", 103, start);
        MainActivity main = startApp();
        login(main, "13800000221", PW);
        // Opening the edit form on the seeded meet fills the time field from the server, so before
        // holds the meet's own time.
        ReleaseMeetActivity form = editForm(openDetail(main, meetTab(main), 0), R.id.line_edit);
        String before = ((TextView) form.findViewById(R.id.time)).getText().toString();

        form.findViewById(R.id.line_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateSelectDialogFragment dates = (DateSelectDialogFragment) releaseFragment(form)
                .getChildFragmentManager().findFragmentByTag("SelectDate");
        DateSelect select = dates.getDialog().findViewById(R.id.date_select);
        // The first child of DateSelect is the day wheel.
        WheelView<?> days = (WheelView<?>) select.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The shown row is the selected position minus the first visible position, plus one. For
        // example, selected 3 with first visible 3 gives child 1.
        TextView middle = (TextView) days.getChildAt(days.getCurrentPosition() + 1 - days.getFirstVisiblePosition());
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(start), middle.getText().toString());
        // Confirming the unchanged wheels is not refused as past, because the start is two minutes
        // later in its day than now. The field keeps the same text, formatted to the minute.
        dates.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ((TextView) form.findViewById(R.id.time)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(start), before);
    }

    @Test
    public void signUpRefusedOnCancelledAndFinishedMeets() throws Exception {
        String a = cardUser("13800000231", "韩七");
        String b = cardUser("13800000232", "杨八");
        // b signs up for this meet before its start is moved into the past.
        int joined = seed(a, 701, "已经结束的报名聚会", 103);
        post("attendParty", "oauthToken", b, "partyId", "" + joined);
        int over = seed(a, 702, "已经结束的交流会议", 103);
        int cancelled = seed(a, 703, "已经取消的其他活动", 103);
        // The cancel goes through the request path, while the two finished meets are made finished
        // by moving their startTime an hour back in the server state.
        post("cancelParty", "oauthToken", a, "partyId", "" + cancelled);
        server.getState().parties.get(joined).startTime = System.currentTimeMillis() - 3600000L;
        server.getState().parties.get(over).startTime = System.currentTimeMillis() - 3600000L;
        // The user's numeric id is what each party's users collection holds.
        int user = server.getState().userByMobile("13800000232").id;
        MainActivity main = startApp();
        login(main, "13800000232", PW);
        TabMeetFragment tab = meetTab(main);

        // cancelled: the cancelled mark, and sign-up refused without asking the stand-in
        MeetDetailActivity detail = openDetail(main, tab, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_status).getVisibility());
        click(detail.findViewById(R.id.accept_order));
        assertEquals("该聚会已取消,无需报名", toast());
        // No user was added, so the refusal happened in the app.
        assertTrue(server.getState().parties.get(cancelled).users.isEmpty());

        // finished and not signed up: the button says so and takes no taps
        detail = openDetail(main, tab, 1);
        Button accept = detail.findViewById(R.id.accept_order);
        assertEquals("已结束", accept.getText().toString());
        assertFalse(accept.isEnabled());

        // finished and signed up: cancelling is refused
        detail = openDetail(main, tab, 2);
        // A signed-up user sees share and cancel sign-up in place of the sign-up button.
        assertEquals("分享|取消报名|", buttons(detail.findViewById(R.id.fragment)));
        click(detail.findViewById(R.id.line_cancel));
        assertEquals("该聚会已结束,无需取消报名", toast());
        // b is still listed on the finished meet after the refusal.
        assertTrue(server.getState().parties.get(joined).users.contains(user));
    }

    @Test
    public void cancelledSignUpLeavesTheJoinedList() throws Exception {
        String a = cardUser("13800000241", "朱九");
        String b = cardUser("13800000242", "秦十");
        int first = seed(a, 701, "第一个报名的聚会", 103);
        int second = seed(a, 702, "第二个报名的交流会", 103);
        post("attendParty", "oauthToken", b, "partyId", "" + first);
        post("attendParty", "oauthToken", b, "partyId", "" + second);
        MainActivity main = startApp();
        login(main, "13800000242", PW);
        click(meetTab(main).getView().findViewById(R.id.tv_left));
        MyMeetActivity mine = follow(main, MyMeetActivity.class);
        mine.findViewById(R.id.rb_meet_join).performClick();
        // The joined list shows the later-seeded meet first.
        waitFor(() -> listTexts(mine, "MyMeetJoin").equals("第二个报名的交流会|第一个报名的聚会|"));

        ListView list = mine.getSupportFragmentManager().findFragmentByTag("MyMeetJoin").getView().findViewById(R.id.list);
        // Skipping the header rows, this taps the first meet, the second one seeded.
        tapRow(list, list.getHeaderViewsCount());
        Intent open = shadowOf(mine).getNextStartedActivity();
        // Robolectric only records the started intent, so the detail screen is built from it here.
        ActivityController<MeetDetailActivity> detail = Robolectric.buildActivity(MeetDetailActivity.class, open).setup();
        View shown = detail.get().findViewById(R.id.fragment);
        waitFor(() -> texts(shown).contains("第二个报名的交流会"));
        click(shown.findViewById(R.id.line_cancel));
        waitFor(() -> "取消参加聚会成功".equals(toast()));
        // Tearing down the detail screen and idling the looper lets the joined list show the
        // cancel before it is read.
        detail.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一个报名的聚会|", listTexts(mine, "MyMeetJoin"));
        // The server no longer counts b among the second meet's users.
        assertFalse(server.getState().parties.get(second).users.contains(server.getState().userByMobile("13800000242").id));
    }
}
