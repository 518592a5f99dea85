package com.sylalio.kdw;

import static com.sylalio.kdw.CardTest.PW;
import static com.sylalio.kdw.CardTest.follows;
import static com.sylalio.kdw.CardTest.openCardFromList;
import static com.sylalio.kdw.CardTest.openRelations;
import static com.sylalio.kdw.CardTest.person;
import static com.sylalio.kdw.CardTest.pick;
import static com.sylalio.kdw.CardTest.relationList;
import static com.sylalio.kdw.CardTest.rows;
import static com.sylalio.kdw.CardTest.toastText;
import static com.sylalio.kdw.CardTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Messages: chat screens (J55), system notifications (J56), notification settings (J57). */
public class MessageTest extends AppTestBase {

    /** Starts the activity an implicit intent resolves to, as the system would through the manifest's filters. */
    static <T extends Activity> T resolve(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(type.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static MainActivity start(String mobile) throws Exception {
        MainActivity main = startApp();
        login(main, mobile, PW);
        return main;
    }

    /** My tab → 消息: the conversation list through rong://…/conversationlist. */
    static ConversationListActivity openConversations(MainActivity main) throws Exception {
        main.findViewById(R.id.line_msg).performClick();
        return resolve(main, ConversationListActivity.class);
    }

    /** My tab → 消息 → the system notice row. */
    static ListView openNotifications(MainActivity main) throws Exception {
        ConversationListActivity list = openConversations(main);
        list.findViewById(R.id.rel_notify).performClick();
        NotifyActivity notify = follow(list, NotifyActivity.class);
        ListView lv = notify.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return lv;
    }

    static View row(ListView list, String text) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void chatFromCardAndConversationList() throws Exception {
        person("13800001401", "郑六", "六号公司", "0");
        int other = person("13800001402", "孙七", "七号公司", "0");
        follows("13800001402", "13800001401");
        MainActivity main = start("13800001401");
        MyRelationActivity rel = openRelations(main, R.id.rb_relation_fans);
        BusinessCardActivity card = openCardFromList(rel, relationList(rel, "MyFans"), "孙七");
        card.findViewById(R.id.line_msg).performClick();
        ConversationActivity chat = resolve(card, ConversationActivity.class);
        assertEquals("孙七", ((TextView) chat.findViewById(R.id.title)).getText().toString());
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
        String orderId = order.replaceAll("(?s).*\"orderId\":\"?(\\d+).*", "$1");
        post("pubishComment", "oauthToken", token(b), "orderId", orderId, "comment", "利率多少？");
        MainActivity main = start(a);
        ListView list = openNotifications(main);
        assertEquals("新的粉丝|刚刚|吴九关注了您|/新的留言|刚刚|吴九：利率多少？|/", rows(list));

        row(list, "新的留言").performClick();
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.parseLong(orderId), detail.getLongExtra("orderId", 0));

        row(list, "新的粉丝").performClick();
        MyRelationActivity rel = follow((Activity) list.getContext(), MyRelationActivity.class);
        assertEquals("吴九|九号公司|/", rows(relationList(rel, "MyFans")));
        State.Message fan = server.getState().messages.values().stream().filter(m -> m.businessType == 905
                && m.userId == server.getState().userByMobile(a).id).findFirst().get();
        assertEquals(1, fan.readFlag);
    }

    /** Drags the list down from its top by the given pixels and lets go, as a finger does. */
    static void pullDown(ListView list, int by) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 100 + by; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + by + 200, MotionEvent.ACTION_UP, 100, 100 + by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How far the pull-down header is open (0 closed), and whether its spinner shows. */
    static String header(ListView list) {
        ViewGroup container = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        View spinner = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        return container.getLayoutParams().height + (spinner.getVisibility() == View.VISIBLE ? " spinning" : "");
    }

    @Test
    public void notificationsPullDownForOlderAndReadOnes() throws Exception {
        String a = "13800001421", b = "13800001422";
        person(a, "钱十", "十号公司", "0");
        person(b, "冯一", "一一公司", "0");
        for (int i = 0; i < 21; i++) {
            follows(b, a);
            post("cancelFollow", "oauthToken", token(b), "beFollowId", String.valueOf(server.getState().userByMobile(a).id));
        }
        State.Message oldest = server.getState().messages.values().stream()
                .filter(m -> m.userId == server.getState().userByMobile(a).id).findFirst().get();
        oldest.readFlag = 1;
        MainActivity main = start(a);
        ListView list = openNotifications(main);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        pullDown(list, 400);
        waitFor(() -> list.getAdapter().getCount() - 2 == 20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Ten older ones went above; the header closed again and one more pull is possible.
        assertEquals("0", header(list));
        pullDown(list, 400);
        waitFor(() -> list.getAdapter().getCount() - 2 == 21);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("0", header(list));

        // The oldest, already read, is at the top: its tap hands on no message id; an unread one hands on its id.
        ListAdapter ad = list.getAdapter();
        ad.getView(1, null, list).performClick();
        Intent first = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals("", first.getStringExtra("messageId"));
        ad.getView(2, null, list).performClick();
        Intent second = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(String.valueOf(ad.getItemId(2)), second.getStringExtra("messageId"));
    }
}
