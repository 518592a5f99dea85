package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.ReleaseCircleActivity;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.fragment.TabCircleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.State;

/** Circle jobs J34-J40: publish, browse, one user's posts, like, comment, delete, share. */
public class CircleTest extends AppTestBase {

    private static final String PW = "abc123";

    // ---- set-up shared by the tests ----

    /** Each test's feed starts empty (the stand-in lives for the whole class). */
    @Before
    public void noPosts() {
        server.getState().circles.clear();
    }

    /** A registered user with a completed business card in the given city (through the stand-in's endpoints). */
    static String cardUser(String mobile, String name, String city) throws Exception {
        registerUser(mobile, PW);
        String token = JsonParser.parseString(post("login", "mobile", mobile, "password",
                com.sylalio.kdw.util.CommonUtils.encryptPassword(PW))).getAsJsonObject().get("oauthToken").getAsString();
        post("personalInfoUpd", "oauthToken", token, "realName", name, "gender", "400", "residenceProvince", "110000",
                "residenceCity", city, "companyName", name + "公司");
        return token;
    }

    /** A post made through the stand-in's endpoint (as another phone would); type and sub-type codes. */
    static void postCircle(String token, int type, int sub, String text) throws Exception {
        post("publishCircle", "oauthToken", token, "type", "" + type, "subclassType", "" + sub, "comment", text);
    }

    /** Picks an option of the feed's title popup (the post type). */
    static void pickTitle(TabCircleFragment tab, String text) throws Exception {
        tab.getView().findViewById(R.id.title).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView lv = popup.getContentView().findViewById(R.id.list_item);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(text)) {
                v.performClick();
                waitLoaded(tab);
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Picks an entry of the feed's "查看" menu. */
    static void pickMenu(TabCircleFragment tab, String text) throws Exception {
        click(tab.getView().findViewById(R.id.tv_left));
        pick(dialog(tab, "Menu"), text);
        waitLoaded(tab);
    }

    /** The app started, the user logged in through its screens, the circle tab open and loaded. */
    static TabCircleFragment circleTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_circle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabCircleFragment tab = (TabCircleFragment) main.getSupportFragmentManager().findFragmentByTag("Circle");
        waitLoaded(tab);
        return tab;
    }

    static void waitLoaded(TabCircleFragment tab) throws Exception {
        waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.title).isEnabled()
                && !tab.getView().findViewById(R.id.progress).isShown());
    }

    /** The feed's rows as the list shows them. */
    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.list);
    }

    /** The row the feed's list draws for a post. */
    static View row(Fragment f, int position) {
        ListView lv = list(f);
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /** The latest toast's text, also for the fragments' own toast layout. */
    static String shown() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_msg);
        return tv != null ? tv.getText().toString() : toast();
    }

    /** Picks an entry by its text from a list dialog fragment. */
    static void pick(DialogFragment d, String text) {
        ListView lv = d.getDialog().findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(text)) {
                lv.performItemClick(v, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + d);
    }

    static DialogFragment dialog(Fragment f, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) f.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** A small JPEG on disk, as the album picker would hand back. */
    static PictureInfo picture(String name) throws Exception {
        File file = File.createTempFile("pic" + name, ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new PictureInfo(-1, file.getAbsolutePath());
    }

    /** Opens the publish page from the circle tab ("发布"). */
    static ReleaseCircleActivity openRelease(MainActivity main, TabCircleFragment tab) throws Exception {
        click(tab.getView().findViewById(R.id.tv_right));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, ReleaseCircleActivity.class);
    }

    static Fragment releaseFragment(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("ReleaseCircle");
    }

    // ---- J34 the feed ----

    @Test
    public void feedByPlaceTypeAndSubType() throws Exception {
        String a = cardUser("13800000021", "李四", "110100");
        String b = cardUser("13800000022", "王五", "310100");
        postCircle(a, 1601, -1, "李四的心情");
        postCircle(b, 1604, 2800, "王五办信用卡");
        postCircle(b, 1604, 2801, "王五卖POS机");
        postCircle(b, 1601, -1, "王五的心情");
        MainActivity main = startApp();
        login(main, "13800000021", PW);
        TabCircleFragment tab = circleTab(main);
        assertEquals("王五的心情,王五卖POS机,王五办信用卡,李四的心情", comments(tab));

        pickTitle(tab, "供应服务");
        assertEquals("王五卖POS机,王五办信用卡", comments(tab));
        // Tapping a post's sub-type label narrows the feed to that sub-type.
        row(tab, 1).findViewById(R.id.type).performClick();
        waitLoaded(tab);
        assertEquals("王五办信用卡", comments(tab));
        assertEquals("供应服务", ((TextView) tab.getView().findViewById(R.id.title)).getText().toString());

        pickTitle(tab, "心情动态");
        assertEquals("王五的心情,李四的心情", comments(tab));
        pickMenu(tab, "查看本市");
        assertEquals("李四的心情", comments(tab));
        pickMenu(tab, "查看我的发布");
        assertEquals("李四的心情", comments(tab));
        pickTitle(tab, "全部动态");
        pickMenu(tab, "查看全国");
        assertEquals("王五的心情,王五卖POS机,王五办信用卡,李四的心情", comments(tab));
    }

    @Test
    public void feedPullToRefreshAndLoadMore() throws Exception {
        String b = cardUser("13800000023", "赵六", "310100");
        for (int i = 1; i <= 11; i++) {
            postCircle(b, 1601, -1, "动态" + i);
        }
        MainActivity main = startApp();
        TabCircleFragment tab = circleTab(main);
        assertEquals(10, count(tab));
        postCircle(b, 1602, -1, "新产品");
        in.srain.cube.views.ptr.PtrFrameLayout ptr = tab.getView().findViewById(R.id.list_ptr_frame);
        // The pull: the frame's header scrolls as time passes, so the clock runs on while waiting.
        ptr.autoRefresh(true);
        waitWithClock(() -> !ptr.isRefreshing() && comments(tab).startsWith("新产品"));
        assertTrue(comments(tab).startsWith("新产品,动态11,"));
        assertEquals(10, count(tab));
        // The list's end: the load-more footer.
        ListView lv = list(tab);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitWithClock(() -> count(tab) == 12);
        assertTrue(comments(tab).endsWith(",动态2,动态1"));
    }

    /**
     * Like waitFor, but the clock runs on by a few milliseconds a task: the pull-to-refresh frame scrolls its header by
     * posting itself until its scroller's time is up, which a paused looper's idle() never lets happen. Returns when the
     * condition holds and no task is due.
     */
    static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        org.robolectric.shadows.ShadowPausedLooper looper = (org.robolectric.shadows.ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!looper.isIdle() || !condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(5));
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** The number of posts the feed holds. */
    static int count(Fragment tab) {
        return ((android.widget.HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The posts' texts, top to bottom, as the rows show them. */
    static String comments(Fragment tab) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(tab); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) row(tab, i).findViewById(R.id.comment)).getText());
        }
        return sb.toString();
    }

    // ---- J36 publish ----

    @Test
    public void publishSupplyPostWithTwoPictures() throws Exception {
        cardUser("13800000011", "张三", "110100");
        MainActivity main = startApp();
        login(main, "13800000011", PW);
        TabCircleFragment tab = circleTab(main);

        ReleaseCircleActivity page = openRelease(main, tab);
        Fragment release = releaseFragment(page);
        pick(dialog(release, "alert"), "供应服务");
        View childRow = release.getView().findViewById(R.id.line_circle_child_type);
        assertEquals(View.VISIBLE, childRow.getVisibility());
        ((EditText) release.getView().findViewById(R.id.comment)).setText("出售二手POS机");
        // A harmless mistake: publish without the sub-type.
        click(release.getView().findViewById(R.id.tv_right));
        assertEquals("请选择子类别", shown());
        click(childRow);
        pick(dialog(release, "alertChild"), "POS机");

        // Two pictures from the album.
        android.widget.GridView grid = release.getView().findViewById(R.id.pictures);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img).performClick();
        pick(dialog(release, "addPicture"), "相册");
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        ArrayList<PictureInfo> pics = new ArrayList<>();
        pics.add(picture("a"));
        pics.add(picture("b"));
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImgs", pics));

        click(release.getView().findViewById(R.id.tv_right));
        waitFor(page::isFinishing);
        State.Circle c = server.getState().circles.values().iterator().next();
        assertEquals(1604, c.type);
        assertEquals(2801, c.subclassType);
        assertEquals("出售二手POS机", c.comment);
        assertEquals(2, c.pics.size());
        String first = texts(row(tab, 0));
        assertTrue(first, first.contains("出售二手POS机") && first.contains("张三") && first.contains("POS机"));
    }
}
