/*
 * Exercises the update check run at start and the handling of push messages against the
 * AppTestBase server. A newer offered version opens UpdateDialog, whose OK downloads the package
 * and starts the installer, while cancel leaves MainActivity running. An order push becomes a
 * notification only for a logged-in user, and its tap opens the order. An IM push tap travels from
 * the RongPush broadcast through MessageHandleService to MainActivity. The update offer and the
 * upgrade-mode system property are server and JVM state shared between tests, so noUpdate resets
 * both after each test.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.component.UpdateDialog;
import com.sylalio.kdw.fragment.dialog.ProgressDialogFragment;

import org.junit.After;
import org.junit.Test;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.component.rongim.MessageHandleService;
import com.sylalio.kdw.util.CommonUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.push.RongPushClient;
import io.rong.push.common.PushConst;
import io.rong.push.notification.PushNotificationMessage;
import server.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.io.File;
import java.nio.file.Files;

/** The update check at start, push notifications and their taps. */
public class UpdateAndPushTest extends AppTestBase {

    @After
    public void noUpdate() {
        // Restores the offer that nothingNewerShowsNoDialog expects to produce no dialog, and
        // clears the upgrade mode set by the forced test.
        server.getState().offerUpdate(22, "3.1.1", "", false);
        System.clearProperty("umeng.online.upgrade_mode");
    }

    /** Starts the app and waits for the update check's answer: the UpdateDialog it starts, or null. */
    private static Intent updateDialogAfterStart(MainActivity main) throws Exception {
        // Polls for up to 3 seconds, since the check answers some time after start; null means no
        // dialog came, which nothingNewerShowsNoDialog asserts.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Idling on each pass lets the check's posted callbacks run.
            shadowOf(Looper.getMainLooper()).idle();
            // Peeking leaves the intent queued, so follow() can still take it afterwards.
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && UpdateDialog.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void forcedUpdateOfferedDownloadsAndInstalls() throws Exception {
        server.getState().offerUpdate(23, "3.2.0", "修复了登录问题", false);
        // With the offer's own last argument false in both update tests, this upgrade-mode
        // property is what makes this offer a forced one.
        System.setProperty("umeng.online.upgrade_mode", "3.0.0,3.1.1f");
        MainActivity main = startApp();
        assertTrue(updateDialogAfterStart(main) != null);
        UpdateDialog dialog = follow(main, UpdateDialog.class);
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("3.2.0") && shown.contains("修复了登录问题"));

        click(dialog.findViewById(R.id.btn_ok));
        // OK finishes the dialog at once; the download continues in MainActivity.
        assertTrue(dialog.isFinishing());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is started with a VIEW intent for the downloaded file, typed as an Android
        // package.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        // The file holds exactly the bytes served for 3.2.0, so the download was complete.
        assertEquals("KDW 3.2.0 更新包\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // forced: the download showed the progress dialog
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ProgressDialogFragment);
        // After a forced update, MainActivity finishes as well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void recommendedUpdateCancelledLeavesAppRunning() throws Exception {
        // Without the upgrade-mode property, this offer is only recommended, so it can be
        // cancelled.
        server.getState().offerUpdate(23, "3.2.0", "", false);
        MainActivity main = startApp();
        assertTrue(updateDialogAfterStart(main) != null);
        UpdateDialog dialog = follow(main, UpdateDialog.class);
        click(dialog.findViewById(R.id.btn_cancel));
        assertTrue(dialog.isFinishing());
        assertFalse(main.isFinishing());
        // Cancelling started nothing, neither a download nor the installer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nothingNewerShowsNoDialog() throws Exception {
        MainActivity main = startApp();
        assertNull(updateDialogAfterStart(main));
        assertFalse(main.isFinishing());
    }

    /** Logs a user in from the start; the orders' creator is another user. Returns the logged-in MainActivity. */
    private static MainActivity loggedIn(String mobile) throws Exception {
        // Registers the user on the server first, so the login on the started app succeeds.
        registerUser(mobile, "abc123");
        MainActivity main = startApp();
        login(main, mobile, "abc123");
        return main;
    }

    private static int addOrder(String creatorMobile, String desc) throws Exception {
        registerUser(creatorMobile, "abc123");
        // Logs the creator in over the API with the app's own password encryption, only to get an
        // oauthToken for addOrder.
        String token = new JSONObject(post("login", "mobile", creatorMobile,
                "password", CommonUtils.encryptPassword("abc123"), "deviceToken", "t")).getString("oauthToken");
        return new JSONObject(post("addOrder", "oauthToken", token, "type", "301", "city", "1", "province", "1",
                "amount", "50", "period", "12", "orderDesc", desc)).getInt("orderId");
    }

    @Test
    public void orderPushShownAndItsTapOpensTheOrder() throws Exception {
        // The order is created by another user than the one logged in on the device.
        int orderId = addOrder("13900000010", "急需周转五十万");
        MainActivity main = loggedIn("13900000011");
        // A server message for the logged-in user that points at the order; the push below carries
        // its id, and the tap should mark it read.
        State.Message note = new State.Message();
        note.id = 900001;
        note.userId = server.getState().userByMobile("13900000011").id;
        note.businessType = 901;
        note.businessId = orderId;
        server.getState().messages.put(note.id, note);

        Application app = RuntimeEnvironment.getApplication();
        UMessage msg = new UMessage();
        msg.title = "订单消息";
        msg.text = "有人接了您关注的订单";
        msg.extra = new HashMap<>();
        msg.extra.put("businessType", "901");
        msg.extra.put("businessId", String.valueOf(orderId));
        msg.extra.put("messageId", String.valueOf(note.id));
        // Hands the message to the app's own Umeng handler, the path a received push takes.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification shows, with the push's text as its content.
        assertEquals(1, shown.size());
        assertEquals("有人接了您关注的订单", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the content intent acts as the tap.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap reopens MainActivity with the tap intent, which then forwards to
        // OrderDetailActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        OrderDetailActivity detail = follow(again, OrderDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("急需周转五十万"));
        // note is the object kept in the server state, so the read flag the app sets on the server
        // shows here.
        assertEquals(1, note.readFlag);
    }

    @Test
    public void pushNotShownWhenLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp();
        UMessage msg = new UMessage();
        msg.text = "订单消息";
        msg.extra = new HashMap<>();
        msg.extra.put("businessType", "901");
        msg.extra.put("businessId", "1");
        // No one is logged in after startApp, so the handler shows no notification.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** An IM push tap reaches MainActivity through the RongPush broadcast; returns what MainActivity opens. */
    private static List<Intent> imPushTap(boolean isMulti) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to the app's package, so only the app's own receiver gets the click.
        Intent click = new Intent(PushConst.ACTION_NOTIFICATION_MESSAGE_CLICKED).setPackage(app.getPackageName());
        // A private conversation with target id 77; the isMulti flag below decides what opens.
        click.putExtra(PushConst.MESSAGE, new PushNotificationMessage(RongPushClient.ConversationType.PRIVATE,
                "77", "张经理", "true"));
        click.putExtra(PushConst.IS_MULTI, isMulti);
        app.sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts MessageHandleService; Robolectric records the start without
        // running it, so the test builds and runs the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MessageHandleService.class, service).create().startCommand(0, 1);
        // The service starts MainActivity, which opens the conversation screens as it is set up.
        Intent open = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        List<Intent> started = new ArrayList<>();
        // Drains every activity MainActivity started, keeping only those with a data URI, the
        // conversation screens.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getData() != null) {
                started.add(i);
            }
        }
        return started;
    }

    @Test
    public void imPushTapOpensConversationListAndConversation() throws Exception {
        loggedIn("13900000012");
        List<Intent> single = imPushTap(false);
        assertEquals(2, single.size());
        Uri list = single.get(0).getData(), conversation = single.get(1).getData();
        // The two screens may start in either order, so the one whose path starts with
        // /conversation/ is moved to second place.
        if (list.getPath().startsWith("/conversation/")) {
            Uri t = list;
            list = conversation;
            conversation = t;
        }
        assertEquals("rong://com.sylalio.kdw/conversationlist", list.toString());
        assertEquals("/conversation/private", conversation.getPath());
        assertEquals("77", conversation.getQueryParameter("targetId"));
        // A multi push opens only the conversation list, not a single conversation.
        List<Intent> multi = imPushTap(true);
        assertEquals(1, multi.size());
        assertEquals("rong://com.sylalio.kdw/conversationlist", multi.get(0).getDataString());
    }
}
