/*
 * Robolectric tests for the chat screens, the system notification list and the notification
 * settings. They reuse CardTest helpers to create users and follow relations, and they read and
 * set the test server's state to seed messages and check stored settings. Chat screens are opened
 * through implicit intents, so resolve checks which activity the package manager picks before
 * building it. Notification paging is driven by synthetic touch events that pull the list down.
 * Settings changes are checked against the user's follow map on the server, then read back by
 * reopening the screen.
 */
package com.sylalio.kdw;

import static com.sylalio.kdw.CardTest.PW;
import static com.sylalio.kdw.CardTest.follows;
import static com.sylalio.kdw.CardTest.openCardFromList;
import static com.sylalio.kdw.CardTest.openRelations;
import static com.sylalio.kdw.CardTest.person;
import static com.sylalio.kdw.CardTest.pick;
import static com.sylalio.kdw.CardTest.relationList;
import static com.sylalio.kdw.CardTest.rows;
import static com.sylalio.kdw.CardTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.ConversationActivity;
import com.sylalio.kdw.activity.ConversationListActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MyRelationActivity;
import com.sylalio.kdw.activity.NotifyActivity;
import com.sylalio.kdw.activity.NotifyCitySelectActivity;
import com.sylalio.kdw.activity.NotifyManagerActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.State;

/** Messages: chat screens, system notifications, notification settings. */
public class MessageTest extends AppTestBase {

    /** Starts the activity an implicit intent resolves to, as the system would through the manifest's filters. */
    static <T extends Activity> T resolve(Activity from, Class<T> type) {
        // The last intent the activity started, resolved through the manifest's intent filters the
        // same way a real launch would be.
        Intent next = shadowOf(from).getNextStartedActivity();
        ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
        // Fails if the intent resolves to another activity than the one expected.
        assertEquals(type.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static MainActivity start(String mobile) throws Exception {
        MainActivity main = startApp();
        // Every user made by CardTest.person uses the shared password.
        login(main, mobile, PW);
        return main;
    }

    /** My tab → 消息: the conversation list through rong://…/conversationlist. */
    static ConversationListActivity openConversations(MainActivity main) throws Exception {
        main.findViewById(R.id.line_msg).performClick();
        // The message entry starts an implicit intent, so the conversation list is reached through
        // resolve.
        return resolve(main, ConversationListActivity.class);
    }

    /** My tab → 消息 → the system notice row. */
    static ListView openNotifications(MainActivity main) throws Exception {
        ConversationListActivity list = openConversations(main);
        list.findViewById(R.id.rel_notify).performClick();
        NotifyActivity notify = follow(list, NotifyActivity.class);
        ListView lv = notify.findViewById(R.id.list);
        // The adapter also counts a header and a footer, so a count above 2 means at least one
        // notification row.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        // Idling two seconds of looper time lets delayed UI work such as the header closing
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return lv;
    }

    static View row(ListView list, String text) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Builds each row fresh with no convertView, so rows off screen can be searched too;
            // the result is a detached view.
            View row = ad.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // No row holds the text.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void chatFromCardAndConversationList() throws Exception {
        person("13800001401", "郑六", "六号公司", "0");
        int other = person("13800001402", "孙七", "七号公司", "0");
        follows("13800001402", "13800001401");
        MainActivity main = start("13800001401");
        // The other user follows this one, so the other user appears in the fans list.
        MyRelationActivity rel = openRelations(main, R.id.rb_relation_fans);
        BusinessCardActivity card = openCardFromList(rel, relationList(rel, "MyFans"), "孙七");
        card.findViewById(R.id.line_msg).performClick();
        ConversationActivity chat = resolve(card, ConversationActivity.class);
        assertEquals("孙七", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        // The chat screen shows a private-chat line with the other user's name and server id.
        assertTrue(texts(chat.getWindow().getDecorView()), texts(chat.getWindow().getDecorView())
                .contains("单聊：孙七（" + other + "）"));

        ConversationListActivity list = openConversations(main);
        String shown = texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("消息|") && shown.contains("会话列表：单聊、群组、讨论组、系统消息"));
    }

    @Test
    public void systemNotifications() throws Exception {
        String a = "13800001411", b = "13800001412";
        person(a, "周八", "八号公司", "0");
        person(b, "吴九", "九号公司", "0");
        follows(b, a);
        String order = post("addOrder", "oauthToken", token(a), "type", "301", "province", "1", "city", "103",
                "amount", "20");
        // The order id may come quoted or bare in the JSON reply; either way only its digits are
        // kept.
        String orderId = order.replaceAll("(?s).*\"orderId\":\"?(\\d+).*", "$1");
        post("pubishComment", "oauthToken", token(b), "orderId", orderId, "comment", "利率多少？");
        MainActivity main = start(a);
        ListView list = openNotifications(main);
        // One row for the new follower and one for the comment on the order, newest state shown as
        // "刚刚".
        assertEquals("新的粉丝|刚刚|吴九关注了您|/新的留言|刚刚|吴九：利率多少？|/", rows(list));

        row(list, "新的留言").performClick();
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The comment row opens the order detail with the order id as a long extra.
        assertEquals(Long.parseLong(orderId), detail.getLongExtra("orderId", 0));

        row(list, "新的粉丝").performClick();
        MyRelationActivity rel = follow((Activity) list.getContext(), MyRelationActivity.class);
        assertEquals("吴九|九号公司|/", rows(relationList(rel, "MyFans")));
        // The follower notice for this user, picked from server messages by business type and
        // recipient.
        State.Message fan = server.getState().messages.values().stream().filter(m -> m.businessType == 905
                && m.userId == server.getState().userByMobile(a).id).findFirst().get();
        // Opening the fans list from the notice marks that message read on the server.
        assertEquals(1, fan.readFlag);
    }

    /** Drags the list down from its top by the given pixels and lets go, as a finger does. */
    static void pullDown(ListView list, int by) {
        // Selecting position 0 puts the list at its top, where a downward drag opens the header.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Move events every 20 px from y 120 to 100 + by; for by 400 that is 20 moves ending at y
        // 500.
        for (int y = 120; y <= 100 + by; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting the finger ends the drag; the list then decides whether to load.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + by + 200, MotionEvent.ACTION_UP, 100, 100 + by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How far the pull-down header is open (0 closed), and whether its spinner shows. */
    static String header(ListView list) {
        // Position 0 of the adapter is the pull-down header; its first child is the container
        // whose height grows while pulling.
        ViewGroup container = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        View spinner = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // E.g. a closed header with no spinner reads "0"; an open loading one reads its height
        // plus " spinning".
        return container.getLayoutParams().height + (spinner.getVisibility() == View.VISIBLE ? " spinning" : "");
    }

    @Test
    public void notificationsPullDownForOlderAndReadOnes() throws Exception {
        String a = "13800001421", b = "13800001422";
        person(a, "钱十", "十号公司", "0");
        person(b, "冯一", "一一公司", "0");
        // Each follow and unfollow round leaves one more notice, so the user ends up with 21.
        for (int i = 0; i < 21; i++) {
            follows(b, a);
            post("cancelFollow", "oauthToken", token(b), "beFollowId", String.valueOf(server.getState().userByMobile(a).id));
        }
        State.Message oldest = server.getState().messages.values().stream()
                .filter(m -> m.userId == server.getState().userByMobile(a).id).findFirst().get();
        // The first message in the map's iteration order is marked read before the app starts.
        oldest.readFlag = 1;
        MainActivity main = start(a);
        ListView list = openNotifications(main);
        // The first page shows ten notices.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        pullDown(list, 400);
        // One pull loads ten older notices, making 20 rows after subtracting the header and
        // footer.
        waitFor(() -> list.getAdapter().getCount() - 2 == 20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Ten older ones went above; the header closed again and one more pull is possible.
        assertEquals("0", header(list));
        pullDown(list, 400);
        // The second pull loads the single remaining one, for 21.
        waitFor(() -> list.getAdapter().getCount() - 2 == 21);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("0", header(list));

        // The oldest, already read, is at the top: its tap hands on no message id; an unread one hands on its id.
        ListAdapter ad = list.getAdapter();
        // Position 1 is the first row after the header, the oldest notice, which was marked read.
        ad.getView(1, null, list).performClick();
        Intent first = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("", first.getStringExtra("messageId"));
        ad.getView(2, null, list).performClick();
        Intent second = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // An unread row passes its item id as the messageId extra.
        assertEquals(String.valueOf(ad.getItemId(2)), second.getStringExtra("messageId"));
    }

    /** My tab → 设置 → 通知/提醒, once its settings have loaded. */
    static NotifyManagerActivity openNotifySettings(MainActivity main) throws Exception {
        main.findViewById(R.id.line_setting).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        settings.findViewById(R.id.line_notify).performClick();
        NotifyManagerActivity screen = follow(settings, NotifyManagerActivity.class);
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("NotifyManager");
        // The loading line is hidden once the settings have been fetched, so the returned screen
        // shows real values.
        waitFor(() -> f.getView().findViewById(R.id.line_info).getVisibility() == View.GONE);
        return screen;
    }

    /** Taps the row of a cursor list that shows the text (the rows carry their own click handlers). */
    static void tapRow(ListView list, String text) {
        // The rows handle their own clicks, so the row view is clicked rather than the list's item
        // click.
        row(list, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void chooseTypes(NotifyManagerActivity screen, int line, String... items) throws Exception {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("NotifyManager");
        screen.findViewById(line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selection dialog is shown in the settings fragment's child fragment manager.
        DialogFragment d = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("NotifySelectDialog");
        for (String item : items) {
            pick(d.getDialog().findViewById(R.id.list), item);
        }
        d.getDialog().findViewById(R.id.btn_ok).performClick();
        // Waits until the confirm removed the dialog, which happens after the choice has been
        // saved.
        waitFor(() -> !d.isAdded());
    }

    @Test
    public void notificationSettings() throws Exception {
        String a = "13800001431";
        person(a, "陈二", "二二公司", "0");
        State.User u = server.getState().userByMobile(a);
        MainActivity main = start(a);
        NotifyManagerActivity screen = openNotifySettings(main);
        CheckBox master = screen.findViewById(R.id.notify);
        // Notifications start on; each toggle writes notifyStatus on the server and shows or hides
        // the detailed settings.
        assertTrue(master.isChecked());
        click(master);
        waitFor(() -> u.notifyStatus == 0);
        assertEquals(View.GONE, screen.findViewById(R.id.line_notify).getVisibility());
        click(master);
        waitFor(() -> u.notifyStatus == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_notify).getVisibility());

        screen.findViewById(R.id.line_city).performClick();
        ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
        // The city picker is started for a result and built here from its recorded intent.
        NotifyCitySelectActivity cities = Robolectric.buildActivity(NotifyCitySelectActivity.class, req.intent).setup().get();
        ListView parents = cities.findViewById(R.id.list_city_parent), children = cities.findViewById(R.id.list_city_child);
        // Four districts of the default province, then three of another: the seventh choice goes
        // past the limit of six.
        for (String c : new String[] {"东城区", "西城区", "朝阳区", "海淀区"}) {
            tapRow(children, c);
        }
        tapRow(parents, "天津");
        for (String c : new String[] {"和平区", "河西区", "南开区"}) {
            tapRow(children, c);
        }
        assertEquals("至多只能选择6个城市", toast());
        android.widget.GridView chosen = cities.findViewById(R.id.gv_select_city);
        // Tapping a chosen city's text removes it, which frees a place for the rejected district.
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.tv_text).performClick();
        tapRow(children, "南开区");
        // the cancel icon beside a city removes it too
        chosen.getAdapter().getView(5, null, chosen).findViewById(R.id.iv_cancel).performClick();
        assertEquals(5, chosen.getAdapter().getCount());
        tapRow(children, "南开区");
        click(cities.findViewById(R.id.tv_right));
        waitFor(cities::isFinishing);
        // Saving stores the six chosen city codes on the server under this follow key.
        assertEquals("102,103,104,201,202,203", u.follow.get("3600"));
        shadowOf(screen).receiveResult(req.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the result comes back, the settings screen lists the six district names in choice
        // order.
        assertEquals("西城区,朝阳区,海淀区,和平区,河西区,南开区", ((TextView) screen.findViewById(R.id.city)).getText().toString());

        chooseTypes(screen, R.id.line_order_type, "房产抵押", "信用贷");
        chooseTypes(screen, R.id.line_meet_type, "交流会");
        chooseTypes(screen, R.id.line_circle_type, "产品介绍", "职位招聘");
        // Each type dialog saves its choices as codes under its own follow key.
        assertEquals("301,303", u.follow.get("3601"));
        assertEquals("702", u.follow.get("3602"));
        assertEquals("1602,1603", u.follow.get("3603"));

        // Read back on a new visit.
        screen.finish();
        // Reopening loads the settings from the server again, so the shown texts prove they were
        // stored.
        NotifyManagerActivity again = openNotifySettings(main);
        String shown = texts(again.getWindow().getDecorView());
        for (String s : new String[] {"西城区,朝阳区,海淀区,和平区,河西区,南开区", "房产抵押,信用贷", "交流会", "产品介绍,职位招聘"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    @Test
    public void smsServiceRowAsTheStandInSays() throws Exception {
        String a = "13800001441";
        person(a, "林三", "三三公司", "0");
        MainActivity main = start(a);
        NotifyManagerActivity screen = openNotifySettings(main);
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("NotifyManager");
        click(screen.findViewById(R.id.line_msg_server));
        // Without the SMS service the row shows a dialog tagged "SmsNo", whose confirm button
        // opens the payment screen.
        waitFor(() -> f.getChildFragmentManager().findFragmentByTag("SmsNo") != null);
        DialogFragment no = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("SmsNo");
        assertTrue(texts(no.getDialog().getWindow().getDecorView()).contains("您还没有开通短信提醒服务"));
        no.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(AccountPayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The service granted (by the test, never by the app): the row now answers "已获得".
        server.getState().userByMobile(a).smsStatus = 1;
        click(screen.findViewById(R.id.line_msg_server));
        waitFor(() -> f.getChildFragmentManager().findFragmentByTag("SmsYes") != null);
        assertEquals("已获得", ((TextView) screen.findViewById(R.id.smg_server)).getText().toString());
    }
}
