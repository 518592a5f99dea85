package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.ReleaseMeetActivity;
import com.sylalio.kdw.fragment.TabMeetFragment;
import com.sylalio.kdw.fragment.dialog.DateSelectDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.DateSelect;
import com.sylalio.kdw.view.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.State;

/** Meet jobs J41-J48: a creator publishes, edits, cancels and shares meets; an attendee browses and signs up. */
public class MeetTest extends AppTestBase {

    static final String PW = "abc123";

    // ---- J43 ----

    @Test
    public void publishMeet() throws Exception {
        cardUser("13800000101", "张三");
        MainActivity main = startApp();
        login(main, "13800000101", PW);
        TabMeetFragment tab = meetTab(main);

        ReleaseMeetActivity form = openRelease(main, tab);
        fill(form, "城东创业者聚会", "朝阳区建国路88号", "一起聊聊小微贷款的新玩法");
        form.findViewById(R.id.rb_meet).performClick();
        long day = pickDays(form, 3);
        pickCity(form, 0, 2); // 北京 - 朝阳区
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);

        assertEquals("发布成功", toastText());
        State.Party p = server.getState().parties.values().iterator().next();
        assertEquals("城东创业者聚会", p.title);
        assertEquals(702, p.type);
        assertEquals(103, p.city);
        assertEquals(day, dayOf(p.startTime));
        String row = texts(tab.getView().findViewById(R.id.list));
        assertTrue(row, row.startsWith("张三|"));
        assertTrue(row, row.contains("城东创业者聚会") && row.contains("交流会") && row.contains("朝阳区"));
    }

    // ---- helpers ----

    /** Registers a user and completes the business card through the stand-in. */
    static void cardUser(String mobile, String name) throws Exception {
        registerUser(mobile, PW);
        String login = post("login", "mobile", mobile, "password", CommonUtils.encryptPassword(PW));
        String token = login.replaceAll("(?s).*\"oauthToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        post("personalInfoUpd", "oauthToken", token, "realName", name, "gender", "400", "residenceProvince", "1",
                "residenceCity", "103", "companyName", name + "的公司");
    }

    static TabMeetFragment meetTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabMeetFragment tab = (TabMeetFragment) main.getSupportFragmentManager().findFragmentByTag("Meet");
        waitFor(() -> tab.getView().findViewById(R.id.tv_right).isEnabled());
        return tab;
    }

    static ReleaseMeetActivity openRelease(MainActivity main, TabMeetFragment tab) throws Exception {
        click(tab.getView().findViewById(R.id.tv_right));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, ReleaseMeetActivity.class);
    }

    static void fill(Activity form, String title, String place, String content) {
        ((EditText) form.findViewById(R.id.meet_title)).setText(title);
        ((EditText) form.findViewById(R.id.place)).setText(place);
        ((EditText) form.findViewById(R.id.order_desc)).setText(content);
    }

    /**
     * Opens the date dialog, turns the day wheel down by the given rows, checks that the middle row shows the day
     * the dialog will give, and confirms. Returns that day (yyyyMMdd).
     */
    static long pickDays(FragmentActivity form, int rows) throws Exception {
        form.findViewById(R.id.line_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateSelectDialogFragment dialog = (DateSelectDialogFragment) releaseFragment(form)
                .getChildFragmentManager().findFragmentByTag("SelectDate");
        DateSelect select = dialog.getDialog().findViewById(R.id.date_select);
        WheelView<?> days = (WheelView<?>) select.getChildAt(0);
        int row = days.getChildAt(0).getHeight();
        days.scrollListBy(row * rows);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, rows);
        // the row that settles in the middle (the wheel snaps to whole rows when the finger lifts)
        int middle = days.getCurrentPosition() + 1 - days.getFirstVisiblePosition();
        String shown = ((TextView) days.getChildAt(middle)).getText().toString();
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(c.getTime()), shown);
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dayOf(c.getTimeInMillis());
    }

    static Fragment releaseFragment(FragmentActivity form) {
        return form.getSupportFragmentManager().findFragmentByTag("ReleaseMeet");
    }

    /** Picks a province, then a city, from the area screen. */
    static void pickCity(FragmentActivity form, int province, int city) throws Exception {
        form.findViewById(R.id.line_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, request.intent).setup().get();
        ListView list = area.findViewById(R.id.list_area_select);
        tapRow(list, province);
        tapRow(list, city);
        assertTrue(area.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's toasts carry their text in a custom view. */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        TextView msg = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_msg);
        return msg != null ? msg.getText().toString() : toast();
    }

    static long dayOf(long millis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(millis));
    }
}
