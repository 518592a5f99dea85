/*
 * Robolectric tests that drive the meet screens from MainActivity while seeding and checking the
 * test server's state directly through server.getState(). Each test makes card-complete users with
 * cardUser and seeds meets over the server's addParty endpoint with seed. It then starts the app,
 * logs in, and walks tabs, forms and dialogs by clicking views and idling the main looper.
 * Activities started for a result are not run by Robolectric on their own, so helpers take the
 * recorded intent, build the next activity, and later deliver its result with receiveResult. The
 * static formRequest ties each returnTo to the editForm call made just before it.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MeetDetailActivity;
import com.sylalio.kdw.activity.MyMeetActivity;
import com.sylalio.kdw.activity.ReleaseMeetActivity;
import com.sylalio.kdw.bean.MeetItem;
import com.sylalio.kdw.fragment.TabMeetFragment;
import com.sylalio.kdw.fragment.dialog.DateSelectDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.DateSelect;
import com.sylalio.kdw.view.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.State;

/** Meet jobs: a creator publishes, edits, cancels and shares meets; an attendee browses and signs up. */
public class MeetTest extends AppTestBase {

    /**
     * One password for every user: cardUser registers with it and the tests log in with it.
     */
    static final String PW = "abc123";

    @Before
    public void noMeets() {
        // Empties the party map before each test, so list counts, list order and the single-party
        // lookup in publishMeet see only the meets that test creates.
        server.getState().parties.clear();
    }

    @Test
    public void publishMeet() throws Exception {
        cardUser("13800000101", "张三");
        MainActivity main = startApp();
        login(main, "13800000101", PW);
        TabMeetFragment tab = meetTab(main);

        ReleaseMeetActivity form = openRelease(main, tab);
        fill(form, "城东创业者聚会", "朝阳区建国路88号", "一起聊聊小微贷款的新玩法");
        form.findViewById(R.id.rb_meet).performClick();
        // pickDays turns the wheel three rows and returns today plus three days as a yyyyMMdd
        // number, which is compared with the stored start time reduced the same way.
        long day = pickDays(form, 3);
        // Row 0 of the province list, then row 2 of the city list that replaces it.
        pickCity(form, 0, 2); // 北京 - 朝阳区
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);

        assertEquals("发布成功", toast());
        // noMeets left the map empty, so the only party is the one just published.
        State.Party p = server.getState().parties.values().iterator().next();
        assertEquals("城东创业者聚会", p.title);
        // The form's radio choice and area pick arrive on the server as these numeric codes.
        assertEquals(702, p.type);
        assertEquals(103, p.city);
        assertEquals(day, dayOf(p.startTime));
        // The list's texts start with the creator's name, then the title, type label and district.
        String row = texts(tab.getView().findViewById(R.id.list));
        assertTrue(row, row.startsWith("张三|"));
        assertTrue(row, row.contains("城东创业者聚会") && row.contains("交流会") && row.contains("朝阳区"));
    }


    @Test
    public void browseAndFilterMeets() throws Exception {
        String a = cardUser("13800000111", "李四");
        String b = cardUser("13800000112", "王五");
        seed(a, 701, "朝阳聚会一起吃饭", 103);
        seed(b, 702, "浦东交流会谈合作", 303);
        seed(a, 702, "朝阳交流会聊产品", 103);
        MainActivity main = startApp();
        TabMeetFragment tab = meetTab(main);
        ListView list = tab.getView().findViewById(R.id.list);
        // The adapter also counts header and footer views, so subtracting them leaves the data
        // rows: three seeded meets.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        ViewGroup filters = tab.getView().findViewById(R.id.ex_tab_view);
        filters.getChildAt(0).performClick(); // city
        // Robolectric records the popup the city filter opened; its content view holds both the
        // province and district lists.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the popup's lists lay out their children before getChildAt is called on
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) popup.findViewById(R.id.list_city_parent)).getChildAt(1).performClick(); // 北京
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) popup.findViewById(R.id.list_city_child)).getChildAt(2).performClick(); // 朝阳区
        // Only the two meets in city 103 remain, with the later-seeded one listed first.
        waitFor(() -> listTexts(tab).equals("朝阳交流会聊产品|朝阳聚会一起吃饭|"));

        // Child 2 of the filter bar opens the type filter inside the same popup.
        filters.getChildAt(2).performClick(); // type
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((ViewGroup) popup.getChildAt(1)).getChildAt(0)).getChildAt(2).performClick(); // 交流会
        waitFor(() -> listTexts(tab).equals("朝阳交流会聊产品|"));
        // The filter bar's labels now show the chosen district and type.
        assertTrue(texts(filters), texts(filters).startsWith("朝阳区|交流会|"));

        // logged out: a tap asks for login
        tapRow(list, 0);
        // No one is logged in, so tapping a row starts the login screen rather than the detail.
        assertEquals(LoginOrRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewMeetDetailByRole() throws Exception {
        String a = cardUser("13800000121", "赵六");
        int id = seed(a, 701, "周末读书分享聚会", 103);
        cardUser("13800000122", "孙七");
        // A second user signs up through attendParty, so the detail's attendee list has one entry.
        post("attendParty", "oauthToken", tokenOf("13800000122"), "partyId", "" + id);

        MainActivity main = startApp();
        login(main, "13800000121", PW);
        View detail = openDetail(main, meetTab(main), 0).findViewById(R.id.fragment);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("赵六") && shown.contains("周末读书分享聚会") && shown.contains("聚会")
                && shown.contains("朝阳区") && shown.contains("朝阳区建国路88号") && shown.contains("带上一本想推荐的书"));
        assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.meet_user)).getAdapter().getCount());
        // the creator: edit, cancel and share; no sign-up
        assertEquals("修改|取消聚会|分享|", buttons(detail));

    }

    @Test
    public void editAndRepublishMyMeet() throws Exception {
        String a = cardUser("13800000141", "周八");
        int id = seed(a, 703, "原来的聚会主题", 103);
        MainActivity main = startApp();
        login(main, "13800000141", PW);
        TabMeetFragment tab = meetTab(main);
        MeetDetailActivity detail = openDetail(main, tab, 0);

        // The edit form opens filled with the stored meet, including the radio button for its
        // type.
        ReleaseMeetActivity form = editForm(detail, R.id.line_edit);
        assertEquals("原来的聚会主题", ((EditText) form.findViewById(R.id.meet_title)).getText().toString());
        assertEquals("朝阳区", ((TextView) form.findViewById(R.id.city)).getText().toString());
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rb_other)).isChecked());
        ((EditText) form.findViewById(R.id.meet_title)).setText("改过的聚会主题");
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);
        assertEquals("修改成功", toast());
        // Saving updates the same party id; the count check shows no second party was added.
        assertEquals("改过的聚会主题", server.getState().parties.get(id).title);
        assertEquals(1, server.getState().parties.size());
        assertEquals("改过的聚会主题|", listTexts(tab));
        // The form's result has to be handed back by hand before the detail reloads and shows the
        // new title.
        returnTo(detail, form);
        waitFor(() -> texts(detail.findViewById(R.id.fragment)).contains("改过的聚会主题"));

        // a finished meet is republished as a new one, and its detail closes
        server.getState().parties.get(id).startTime = System.currentTimeMillis() - 86400000L;
        MeetDetailActivity finished = openDetail(main, tab, 0);
        assertEquals("重新发起|分享|", buttons(finished.findViewById(R.id.fragment)));
        form = editForm(finished, R.id.line_replay);
        // A new date two days ahead is needed before the republished meet can be saved.
        pickDays(form, 2);
        click(form.findViewById(R.id.tv_right));
        waitFor(form::isFinishing);
        assertEquals("发布成功", toast());
        // Republishing adds a second party with the same title rather than changing the old one.
        assertEquals(2, server.getState().parties.size());
        assertEquals("改过的聚会主题|改过的聚会主题|", listTexts(tab));
        returnTo(finished, form);
        // Once it receives the form's result, the finished meet's detail closes itself.
        assertTrue(finished.isFinishing());
    }

    @Test
    public void cancelMyMeet() throws Exception {
        String a = cardUser("13800000151", "吴九");
        int id = seed(a, 701, "要取消的聚会活动", 103);
        MainActivity main = startApp();
        login(main, "13800000151", PW);
        TabMeetFragment tab = meetTab(main);
        MeetDetailActivity detail = openDetail(main, tab, 0);
        // The cancel action first asks for confirmation in a dialog tagged "Cancel" inside the
        // detail's fragment.
        detail.findViewById(R.id.line_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View ok = msgDialog(detail, "Cancel");
        ok.performClick();
        waitFor(() -> "聚会已取消".equals(toast()));
        // The cancelled party's status becomes 0, and only sharing is left on the detail.
        assertEquals(0, server.getState().parties.get(id).status);
        assertEquals("分享|", buttons(detail.findViewById(R.id.fragment)));
        ListView list = tab.getView().findViewById(R.id.list);
        // The first data row sits right after the headers, assuming the list is scrolled to the
        // top; its status icon is now shown.
        assertEquals(View.VISIBLE, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void signUpAndCancel() throws Exception {
        String a = cardUser("13800000161", "郑十");
        int id = seed(a, 702, "新朋友见面交流会", 103);
        cardUser("13800000162", "冯一");
        // The attendee's server id; the detail's attendee adapter uses it as the item id.
        int user = server.getState().userByMobile("13800000162").id;
        MainActivity main = startApp();
        login(main, "13800000162", PW);
        View detail = openDetail(main, meetTab(main), 0).findViewById(R.id.fragment);
        AdapterView<?> heads = detail.findViewById(R.id.meet_user);
        assertEquals(0, heads.getAdapter().getCount());

        // Signing up adds the user to the party on the server and to the detail's attendee list.
        click(detail.findViewById(R.id.accept_order));
        waitFor(() -> heads.getAdapter().getCount() == 1);
        assertEquals("报名聚会成功", toast());
        assertEquals(user, heads.getAdapter().getItemId(0));
        assertTrue(server.getState().parties.get(id).users.contains(user));
        assertEquals("分享|取消报名|", buttons(detail));

        // Cancelling the sign-up empties both again and brings back the sign-up button.
        click(detail.findViewById(R.id.line_cancel));
        waitFor(() -> heads.getAdapter().getCount() == 0);
        assertEquals("取消参加聚会成功", toast());
        assertFalse(server.getState().parties.get(id).users.contains(user));
        assertEquals("分享|立即报名|", buttons(detail));
    }

    @Test
    public void shareMeet() throws Exception {
        String a = cardUser("13800000171", "陈二");
        int id = seed(a, 701, "春季徒步分享聚会", 103);
        MainActivity main = startApp();
        login(main, "13800000171", PW);
        MeetDetailActivity detail = openDetail(main, meetTab(main), 0);
        detail.findViewById(R.id.line_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog is an AlertDialog; its text holds the title, type label, district and a
        // share address ending in the party id.
        String board = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(board, board.contains("春季徒步分享聚会\n聚会\n") && board.contains("朝阳区\nhttp://share.example/apiParty/partyDetail?partyId=" + id));
    }

    @Test
    public void myPublishedAndJoinedMeets() throws Exception {
        String a = cardUser("13800000181", "褚三");
        String b = cardUser("13800000182", "卫四");
        seed(a, 701, "我发起的第一个聚会", 103);
        // The second user's meet that the first user joins below; only this one belongs on the
        // joined tab.
        int other = seed(b, 702, "别人发起的交流会", 303);
        seed(b, 703, "别人发起的其他活动", 303);
        seed(a, 703, "我发起的第二个活动", 103);
        post("attendParty", "oauthToken", a, "partyId", "" + other);
        MainActivity main = startApp();
        login(main, "13800000181", PW);
        TabMeetFragment tab = meetTab(main);
        // The left button of the meet tab opens the screen of my own and joined meets.
        click(tab.getView().findViewById(R.id.tv_left));
        MyMeetActivity mine = follow(main, MyMeetActivity.class);
        // The release tab lists only the logged-in user's own meets, newest first.
        waitFor(() -> listTexts(mine, "MyMeetRelease").equals("我发起的第二个活动|我发起的第一个聚会|"));
        // Switching the radio button shows the joined fragment, tagged "MyMeetJoin".
        mine.findViewById(R.id.rb_meet_join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> listTexts(mine, "MyMeetJoin").equals("别人发起的交流会|"));
    }

    // ---- helpers ----

    /** Registers a user and completes the business card through the stand-in. */
    static String cardUser(String mobile, String name) throws Exception {
        registerUser(mobile, PW);
        // The login endpoint is sent the password encrypted as CommonUtils does it, not the plain
        // text.
        String login = post("login", "mobile", mobile, "password", CommonUtils.encryptPassword(PW));
        // Pulls the oauthToken value out of the JSON reply; (?s) lets .* cross line breaks, and if
        // there is no match replaceAll returns the whole reply unchanged.
        String token = login.replaceAll("(?s).*\"oauthToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        // Fills the card fields on the server directly, so the user has a name and company before
        // the app starts.
        post("personalInfoUpd", "oauthToken", token, "realName", name, "gender", "400", "residenceProvince", "1",
                "residenceCity", "103", "companyName", name + "的公司");
        return token;
    }

    /** Publishes a meet through the stand-in's own endpoint, three days ahead; returns its id. */
    static int seed(String token, int type, String title, int city) throws Exception {
        // 3 * 86400000L is 259,200,000 ms, three days ahead of now; the L keeps the sum in long.
        return seed(token, type, title, city, System.currentTimeMillis() + 3 * 86400000L);
    }

    static int seed(String token, int type, String title, int city, long startTime) throws Exception {
        // The endpoint takes a minute-precision local time string, so seconds are dropped from the
        // start time.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(startTime);
        String item = post("addParty", "oauthToken", token, "type", "" + type, "title", title, "startTime", start,
                "city", "" + city, "place", "朝阳区建国路88号", "content", "带上一本想推荐的书");
        // Reads the numeric partyId from the reply; a reply without one makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(item.replaceAll("(?s).*\"partyId\"\\s*:\\s*(\\d+).*", "$1"));
    }

    static String tokenOf(String mobile) {
        // Reads the token from server state, with no login call.
        return server.getState().userByMobile(mobile).token;
    }

    /** The titles of the meet list's rows (the list scrolls through them), joined by '|'. */
    static String listTexts(TabMeetFragment tab) {
        return titles((ListView) tab.getView().findViewById(R.id.list));
    }

    static String listTexts(FragmentActivity host, String tag) {
        Fragment f = host.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns "" until the tagged fragment exists and has a view, so waitFor keeps polling
        // instead of throwing.
        return f == null || f.getView() == null ? "" : titles((ListView) f.getView().findViewById(R.id.list));
    }

    static String titles(ListView list) {
        // Idling first lets pending adapter updates land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getItemAtPosition also covers header and footer positions; only MeetItem entries
            // contribute titles.
            if (list.getItemAtPosition(i) instanceof MeetItem) {
                sb.append(((MeetItem) list.getItemAtPosition(i)).getTitle()).append('|');
            }
        }
        return sb.toString();
    }

    /** Opens a row of the meet list and waits for the detail. */
    static MeetDetailActivity openDetail(MainActivity main, TabMeetFragment tab, int row) throws Exception {
        ListView list = tab.getView().findViewById(R.id.list);
        // Row 0 means the first meet, so the header count is added to reach its list position.
        tapRow(list, row + list.getHeaderViewsCount());
        MeetDetailActivity detail = follow(main, MeetDetailActivity.class);
        // The detail is ready once its title view exists and holds text, meaning its data has
        // loaded.
        waitFor(() -> detail.findViewById(R.id.meet_title) != null
                && ((TextView) detail.findViewById(R.id.meet_title)).getText().length() > 0);
        return detail;
    }

    /** The detail's action bar: the visible buttons' texts. */
    static String buttons(View detail) {
        // The share button's parent holds the whole action bar, so its texts list the available
        // actions.
        return texts((View) detail.findViewById(R.id.line_share).getParent());
    }

    /**
     * Set by editForm and read by returnTo; it holds the request of the last form opened from a
     * detail.
     */
    static ShadowActivity.IntentForResult formRequest;

    /** Hands the finished form's result back to the detail that opened it. */
    static void returnTo(Activity detail, Activity form) {
        // Only the result code is passed back, with no data intent.
        shadowOf(detail).receiveResult(formRequest.intent, shadowOf(form).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an action of the detail that opens the meet form, and waits for it to fill. */
    static ReleaseMeetActivity editForm(MeetDetailActivity detail, int action) throws Exception {
        detail.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail started the form for a result; Robolectric only records that request, so the
        // form is built here from its intent.
        formRequest = shadowOf(detail).getNextStartedActivityForResult();
        ReleaseMeetActivity form = Robolectric.buildActivity(ReleaseMeetActivity.class, formRequest.intent).setup().get();
        // The time field fills once the form has loaded the meet, so waiting on it avoids reading
        // an empty form.
        waitFor(() -> ((TextView) form.findViewById(R.id.time)).getText().length() > 0);
        return form;
    }

    /** The OK button of a MsgDialogFragment shown by the given activity's fragment. */
    static View msgDialog(FragmentActivity host, String tag) {
        // The dialog lives in the child fragment manager of the activity's main fragment, found by
        // its tag.
        Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.fragment);
        android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) f.getChildFragmentManager()
                .findFragmentByTag(tag);
        return d.getDialog().findViewById(R.id.btn_ok);
    }

    static TabMeetFragment meetTab(MainActivity main) throws Exception {
        // Tapping the meet tab's radio button adds the fragment tagged "Meet".
        main.findViewById(R.id.rb_meet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabMeetFragment tab = (TabMeetFragment) main.getSupportFragmentManager().findFragmentByTag("Meet");
        // The publish button becomes enabled once the tab has finished loading.
        waitFor(() -> tab.getView().findViewById(R.id.tv_right).isEnabled());
        return tab;
    }

    static ReleaseMeetActivity openRelease(MainActivity main, TabMeetFragment tab) throws Exception {
        click(tab.getView().findViewById(R.id.tv_right));
        // Waits until the publish tap has actually started an activity before following it.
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
        // The date dialog is added to the release fragment's child fragment manager under the tag
        // "SelectDate".
        form.findViewById(R.id.line_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateSelectDialogFragment dialog = (DateSelectDialogFragment) releaseFragment(form)
                .getChildFragmentManager().findFragmentByTag("SelectDate");
        DateSelect select = dialog.getDialog().findViewById(R.id.date_select);
        WheelView<?> days = (WheelView<?>) select.getChildAt(0);
        // One row's pixel height times the row count scrolls the day wheel forward by that many
        // days.
        int row = days.getChildAt(0).getHeight();
        days.scrollListBy(row * rows);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar c = Calendar.getInstance();
        // The expected day: today plus the same count, matching one wheel row per day.
        c.add(Calendar.DAY_OF_MONTH, rows);
        // the row that settles in the middle (the wheel snaps to whole rows when the finger lifts)
        int middle = days.getCurrentPosition() + 1 - days.getFirstVisiblePosition();
        String shown = ((TextView) days.getChildAt(middle)).getText().toString();
        // The wheel shows days as MM月dd日 in the default locale, so the expected day is formatted
        // the same way.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(c.getTime()), shown);
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned as yyyyMMdd so it can be compared with the server's start time through dayOf.
        return dayOf(c.getTimeInMillis());
    }

    static Fragment releaseFragment(FragmentActivity form) {
        return form.getSupportFragmentManager().findFragmentByTag("ReleaseMeet");
    }

    /** Picks a province, then a city, from the area screen. */
    static void pickCity(FragmentActivity form, int province, int city) throws Exception {
        form.findViewById(R.id.line_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The area screen is started for a result; it is built here from the recorded request.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, request.intent).setup().get();
        ListView list = area.findViewById(R.id.list_area_select);
        // The same list shows the provinces first, then that province's cities after the tap.
        tapRow(list, province);
        tapRow(list, city);
        // The area screen finishes itself after the city tap; its result intent is delivered back
        // to the form.
        assertTrue(area.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Child views only exist for visible rows, so the position is turned into a child index by
        // subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }


    static long dayOf(long millis) {
        // Formats the instant as yyyyMMdd in the default time zone and parses it as a number, so
        // two times on the same local day compare equal.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(millis));
    }
}
