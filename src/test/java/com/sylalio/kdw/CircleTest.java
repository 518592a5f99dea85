/*
 * Exercises the app's circle feed under Robolectric: publishing, filtering, one user's posts,
 * likes, comments, deletion and sharing. Each job is checked against the in-process backend's
 * state and against the rows the feed's adapter builds. Other users and their posts are made
 * straight through backend endpoints (cardUser, postCircle); only the user under test logs in
 * through the screens. Users outlive each test while posts are cleared before it, so tests use
 * their own mobile numbers. Feed helpers build rows from the list's adapter past its header views,
 * and waitLoaded follows every action that reloads the feed.
 */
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
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MyCircleActivity;
import com.sylalio.kdw.activity.ReleaseCircleActivity;
import com.sylalio.kdw.bean.PictureInfo;
import com.sylalio.kdw.fragment.TabCircleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.State;

/** Circle jobs: publish, browse, one user's posts, like, comment, delete, share. */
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
        // registerUser returns nothing, so the token comes from the login endpoint's JSON. The
        // card then sets province 110000, the given city code and a company named after the user.
        String token = JsonParser.parseString(post("login", "mobile", mobile, "password",
                com.sylalio.kdw.util.CommonUtils.encryptPassword(PW))).getAsJsonObject().get("oauthToken").getAsString();
        post("personalInfoUpd", "oauthToken", token, "realName", name, "gender", "400", "residenceProvince", "110000",
                "residenceCity", city, "companyName", name + "公司");
        return token;
    }

    /** A post made through the stand-in's endpoint (as another phone would); type and sub-type codes. */
    static void postCircle(String token, int type, int sub, String text) throws Exception {
        // The numbers go as text; the tests pass -1 as the sub-type of posts that have none.
        post("publishCircle", "oauthToken", token, "type", "" + type, "subclassType", "" + sub, "comment", text);
    }

    /** Picks an option of the feed's title popup (the post type). */
    static void pickTitle(TabCircleFragment tab, String text) throws Exception {
        tab.getView().findViewById(R.id.title).performClick();
        // The title opens a PopupWindow, found as the application's latest one. Rows built from
        // its adapter get a plain click, and the feed is waited on because a pick reloads it.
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
        // click waits out the fast-click guard before the "查看" button opens the "Menu" dialog.
        click(tab.getView().findViewById(R.id.tv_left));
        pick(dialog(tab, "Menu"), text);
        waitLoaded(tab);
    }

    /** The app started, the user logged in through its screens, the circle tab open and loaded. */
    static TabCircleFragment circleTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_circle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the tab switch take effect before the fragment is looked up by tag.
        TabCircleFragment tab = (TabCircleFragment) main.getSupportFragmentManager().findFragmentByTag("Circle");
        waitLoaded(tab);
        return tab;
    }

    static void waitLoaded(TabCircleFragment tab) throws Exception {
        // Loaded means the title is enabled again and the progress view is not shown; the null
        // check covers a fragment whose view is not yet created.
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
        // The list carries header views, so post positions are shifted past them; position 0 is
        // the top post.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }


    /** Picks an entry by its text from a list dialog fragment. */
    static void pick(DialogFragment d, String text) {
        ListView lv = d.getDialog().findViewById(R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(text)) {
                // Unlike CardTest's pick, the position also serves as the item id.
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
        // Writes a 40×30 JPEG to a temp file and wraps its path in a PictureInfo, as the album's
        // result would carry it.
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
        // The start may come only after more main-looper work, so the wait comes before follow,
        // which checks that it is the publish page.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, ReleaseCircleActivity.class);
    }

    static Fragment releaseFragment(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("ReleaseCircle");
    }

    // ---- the feed ----

    @Test
    public void feedByPlaceTypeAndSubType() throws Exception {
        // Two users in different cities post three kinds of posts. The feed, newest first, is then
        // narrowed by type, by sub-type, to the user's city and to the user's own posts, and
        // widened again.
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
        // The logged-in 李四 and 王五 live in different cities, so only 李四's post stays.
        assertEquals("李四的心情", comments(tab));
        pickMenu(tab, "查看我的发布");
        assertEquals("李四的心情", comments(tab));
        pickTitle(tab, "全部动态");
        pickMenu(tab, "查看全国");
        assertEquals("王五的心情,王五卖POS机,王五办信用卡,李四的心情", comments(tab));
    }

    @Test
    public void feedPullToRefreshAndLoadMore() throws Exception {
        // Eleven posts fill a first page of ten. The post made after loading shows only after a
        // pull, and the footer then loads the remaining two.
        String b = cardUser("13800000023", "赵六", "310100");
        for (int i = 1; i <= 11; i++) {
            postCircle(b, 1601, -1, "动态" + i);
        }
        MainActivity main = startApp();
        TabCircleFragment tab = circleTab(main);
        // No login here: the feed also loads for a logged-out user.
        assertEquals(10, count(tab));
        postCircle(b, 1602, -1, "新产品");
        in.srain.cube.views.ptr.PtrFrameLayout ptr = tab.getView().findViewById(R.id.list_ptr_frame);
        pullToRefresh(ptr, () -> comments(tab).startsWith("新产品"));
        // The refresh replaces the page: again ten posts, with the new one on top.
        assertTrue(comments(tab).startsWith("新产品,动态11,"));
        assertEquals(10, count(tab));
        // The list's end: the load-more footer.
        ListView lv = list(tab);
        // The adapter wraps headers and footers, so its last position is the load-more footer.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        // The footer's load adds the two oldest posts, 动态2 and 动态1, at the end.
        waitFor(() -> count(tab) == 12);
        assertTrue(comments(tab).endsWith(",动态2,动态1"));
    }

    /** The texts of a post's comment rows. */
    static String replies(View row) {
        // Each comment row's texts end with '|', so one comment reads "陈二:写得好|".
        ListView lv = row.findViewById(R.id.reply);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** The number of posts the feed holds. */
    static int count(Fragment tab) {
        // The wrapped adapter counts the posts alone, without the header and footer views.
        return ((android.widget.HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The posts' texts, top to bottom, as the rows show them. */
    static String comments(Fragment tab) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(tab); i++) {
            // Posts are joined by ',' without spaces, as the expected strings are written.
            sb.append(i == 0 ? "" : ",").append(((TextView) row(tab, i).findViewById(R.id.comment)).getText());
        }
        return sb.toString();
    }

    // ---- one user's posts, my posts ----

    @Test
    public void oneUsersPostsFromTheCardAndMyPostsFromMyTab() throws Exception {
        // Row 0 is 周八's newer post. Its header row opens his card, whose circle row opens
        // MyCircleActivity listing only his posts. The My tab's circle row then lists the
        // logged-in user's own posts.
        String a = cardUser("13800000031", "孙七", "110100");
        String b = cardUser("13800000032", "周八", "310100");
        postCircle(a, 1601, -1, "孙七一");
        postCircle(b, 1602, -1, "周八一");
        postCircle(b, 1603, -1, "周八二");
        MainActivity main = startApp();
        login(main, "13800000031", PW);
        TabCircleFragment tab = circleTab(main);
        // The post's header row opens its author's business card.
        row(tab, 0).findViewById(R.id.line_top).performClick();
        BusinessCardActivity card = follow(main, BusinessCardActivity.class);
        waitFor(() -> card.findViewById(R.id.line_circle).isShown());
        click(card.findViewById(R.id.line_circle));
        MyCircleActivity his = follow(card, MyCircleActivity.class);
        TabCircleFragment hisTab = (TabCircleFragment) his.getSupportFragmentManager().findFragmentByTag("MyCircle");
        waitLoaded(hisTab);
        assertEquals("周八二,周八一", comments(hisTab));

        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One recorded start is taken off MainActivity's list, so that follow checks the start
        // made by the circle row's click.
        shadowOf(main).getNextStartedActivity();
        click(main.findViewById(R.id.line_circle));
        MyCircleActivity mine = follow(main, MyCircleActivity.class);
        TabCircleFragment myTab = (TabCircleFragment) mine.getSupportFragmentManager().findFragmentByTag("MyCircle");
        waitLoaded(myTab);
        assertEquals("孙七一", comments(myTab));
    }

    // ---- like and unlike ----

    @Test
    public void likeAndUnlike() throws Exception {
        String a = cardUser("13800000041", "吴九", "110100");
        cardUser("13800000042", "郑十", "110100");
        postCircle(a, 1601, -1, "吴九的心情");
        // This is the only post. The author's like is added directly to the backend's state, so
        // the feed loads with one liker.
        State.Circle c = server.getState().circles.values().iterator().next();
        c.likes.add(server.getState().userByMobile("13800000041").id);
        MainActivity main = startApp();
        login(main, "13800000042", PW);
        TabCircleFragment tab = circleTab(main);
        TextView names = row(tab, 0).findViewById(R.id.like_names);
        // Liker names follow two leading spaces and are joined by a full-width comma, newest
        // first, as the next check shows.
        assertEquals("  吴九", names.getText().toString());

        // The first click likes: the backend gets the new liker, and the row puts him first.
        row(tab, 0).findViewById(R.id.like).performClick();
        waitFor(() -> c.likes.size() == 2
                && ((TextView) row(tab, 0).findViewById(R.id.like_names)).getText().toString().contains("郑十"));
        assertEquals("  郑十，吴九", ((TextView) row(tab, 0).findViewById(R.id.like_names)).getText().toString());
        // The like count is the like checkbox's own text.
        assertEquals("2", ((TextView) row(tab, 0).findViewById(R.id.like)).getText().toString());
        // The adapter takes a new like on this post only once the pending one is reset, at most 300 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The second click takes the like back; the wait is for the backend's set to shrink and
        // for the row to drop the name.
        row(tab, 0).findViewById(R.id.like).performClick();
        waitFor(() -> c.likes.size() == 1
                && !((TextView) row(tab, 0).findViewById(R.id.like_names)).getText().toString().contains("郑十"));
        assertEquals("  吴九", ((TextView) row(tab, 0).findViewById(R.id.like_names)).getText().toString());
        assertFalse(((android.widget.CheckBox) row(tab, 0).findViewById(R.id.like)).isChecked());
    }

    // ---- comment, delete my comment ----

    @Test
    public void commentAndDeleteMyComment() throws Exception {
        // Another user comments on a post through the reply dialog, then deletes the comment again
        // through two dialogs.
        String a = cardUser("13800000051", "冯一", "110100");
        cardUser("13800000052", "陈二", "110100");
        postCircle(a, 1601, -1, "冯一的心情");
        State.Circle c = server.getState().circles.values().iterator().next();
        MainActivity main = startApp();
        login(main, "13800000052", PW);
        TabCircleFragment tab = circleTab(main);

        // The reply count opens the "ReplyInputDialog" fragment on the feed's child manager.
        row(tab, 0).findViewById(R.id.reply_count).performClick();
        DialogFragment reply = dialog(tab, "ReplyInputDialog");
        EditText box = reply.getDialog().findViewById(R.id.reply);
        View submit = reply.getDialog().findViewById(R.id.submit);
        // An empty comment is refused: blanks are cleared and the button stays off.
        box.setText("   ");
        assertEquals("", box.getText().toString());
        assertFalse(submit.isEnabled());
        box.setText("写得好");
        submit.performClick();
        // Both the backend's list and the rebuilt row are waited on, since the row updates only
        // after the answer arrives.
        waitFor(() -> c.comments.size() == 1);
        waitFor(() -> replies(row(tab, 0)).equals("陈二:写得好|"));
        assertEquals("1", ((TextView) row(tab, 0).findViewById(R.id.reply_count)).getText().toString());

        ListView replies = row(tab, 0).findViewById(R.id.reply);
        // Clicking one's own comment row offers "删除" in the "Delete" list dialog, then a confirm
        // dialog whose OK sends the removal.
        replies.getAdapter().getView(0, null, replies).performClick();
        pick(dialog(tab, "Delete"), "删除");
        dialog(tab, "DeleteCircleCommentDialog").getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> c.comments.isEmpty());
        waitFor(() -> replies(row(tab, 0)).isEmpty());
    }

    // ---- delete my post ----

    @Test
    public void deleteMyPost() throws Exception {
        String a = cardUser("13800000061", "褚三", "110100");
        String b = cardUser("13800000062", "卫四", "110100");
        postCircle(b, 1601, -1, "卫四的心情");
        // Posted last, the user's own post is row 0, and the other user's post is row 1.
        postCircle(a, 1601, -1, "褚三的心情");
        MainActivity main = startApp();
        login(main, "13800000061", PW);
        TabCircleFragment tab = circleTab(main);
        // Only my own post offers delete.
        assertEquals(View.GONE, row(tab, 1).findViewById(R.id.delete).getVisibility());
        View delete = row(tab, 0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The "Cancel" dialog's OK confirms the deletion; the feed then drops the row, and the
        // backend drops the post.
        dialog(tab, "Cancel").getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> count(tab) == 1);
        assertEquals("删除成功", toast());
        assertEquals("卫四的心情", comments(tab));
        // Exactly one post is left in the backend: the other user's.
        assertEquals(1, server.getState().circles.size());
    }

    // ---- share ----

    @Test
    public void sharePost() throws Exception {
        String a = cardUser("13800000071", "蒋五", "110100");
        postCircle(a, 1602, -1, "新款产品上市");
        // This is the only post, so the first key is its id, which the shared text ends with.
        int id = server.getState().circles.keySet().iterator().next();
        MainActivity main = startApp();
        TabCircleFragment tab = circleTab(main);
        // No login is needed to share. The board is the latest AlertDialog, and its text joins the
        // post's text, a line naming the author and the post's detail address.
        row(tab, 0).findViewById(R.id.share_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog board = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        String shared = texts(board.getWindow().getDecorView());
        assertTrue(shared, shared.contains("新款产品上市\n分享一条蒋五的圈子动态\nhttp://we.app.example/apiCircle/circleDetail?circleId=" + id));
    }

    // ---- publish ----

    @Test
    public void publishSupplyPostWithTwoPictures() throws Exception {
        // The page opens on the type dialog "alert". A supply post shows the sub-type row, is
        // refused without a sub-type, and then gets one from "alertChild".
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
        assertEquals("请选择子类别", toast());
        click(childRow);
        pick(dialog(release, "alertChild"), "POS机");

        // Two pictures from the album.
        android.widget.GridView grid = release.getView().findViewById(R.id.pictures);
        // The first grid cell opens the "addPicture" dialog, whose album entry starts an activity
        // for a result. The test answers it with two pictures under "selectImgs" instead of
        // building that screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img).performClick();
        pick(dialog(release, "addPicture"), "相册");
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        ArrayList<PictureInfo> pics = new ArrayList<>();
        pics.add(picture("a"));
        pics.add(picture("b"));
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImgs", pics));

        click(release.getView().findViewById(R.id.tv_right));
        waitFor(page::isFinishing);
        // The stored post carries the picked type and sub-type as codes, the text and both
        // pictures, and the feed shows it on top.
        State.Circle c = server.getState().circles.values().iterator().next();
        assertEquals(1604, c.type);
        assertEquals(2801, c.subclassType);
        assertEquals("出售二手POS机", c.comment);
        assertEquals(2, c.pics.size());
        String first = texts(row(tab, 0));
        assertTrue(first, first.contains("出售二手POS机") && first.contains("张三") && first.contains("POS机"));
    }

    // ---- rules the jobs rest on ----

    /** Without a completed card: publishing and the city feed each ask for the card; the feed stays as it was. */
    @Test
    public void cardlessUserIsAskedToCompleteTheCard() throws Exception {
        String b = cardUser("13800000081", "沈六", "110100");
        postCircle(b, 1601, -1, "沈六的心情");
        registerUser("13800000082", PW);
        MainActivity main = startApp();
        login(main, "13800000082", PW);
        TabCircleFragment tab = circleTab(main);

        // Publishing without a completed card shows the "Attend" dialog. The loop drains every
        // recorded start, and none may be the publish page.
        click(tab.getView().findViewById(R.id.tv_right));
        waitFor(() -> dialog(tab, "Attend") != null);
        assertTrue(texts(dialog(tab, "Attend").getDialog().getWindow().getDecorView()).contains("请先完善个人名片资料"));
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(ReleaseCircleActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        dialog(tab, "Attend").dismiss();

        // The city feed needs the card too, so the "Personal" dialog shows instead.
        pickMenu(tab, "查看本市");
        assertNotNull(dialog(tab, "Personal"));
        // The feed goes back to the country list: a refresh asks for it again.
        dialog(tab, "Personal").dismiss();
        // refresh(true) asks the backend again, and the country-wide list comes back.
        tab.refresh(true);
        waitLoaded(tab);
        assertEquals("沈六的心情", comments(tab));
    }

    /** Cancelling the type dialog closes the page; a new post joins the feed only when the feed shows its type. */
    @Test
    public void publishTypeRules() throws Exception {
        cardUser("13800000091", "韩七", "110100");
        MainActivity main = startApp();
        login(main, "13800000091", PW);
        TabCircleFragment tab = circleTab(main);

        ReleaseCircleActivity page = openRelease(main, tab);
        dialog(releaseFragment(page), "alert").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // The feed is narrowed to "产品介绍" first, so the mood post published next lands outside it.
        pickTitle(tab, "产品介绍");
        page = openRelease(main, tab);
        Fragment release = releaseFragment(page);
        pick(dialog(release, "alert"), "心情动态");
        assertEquals(View.GONE, release.getView().findViewById(R.id.line_circle_child_type).getVisibility());
        View publish = release.getView().findViewById(R.id.tv_right);
        // A mood post has no sub-type row, and publish stays off until there is text.
        assertFalse(publish.isEnabled());
        ((EditText) release.getView().findViewById(R.id.comment)).setText("今天不错");
        click(publish);
        waitFor(page::isFinishing);
        assertEquals(1, server.getState().circles.size());
        // The backend holds the post, while the narrowed feed shows nothing.
        assertEquals(0, count(tab));
    }

    /** A logged-out user's like asks for a login and sends nothing. */
    @Test
    public void loggedOutLikeAsksToLogIn() throws Exception {
        String a = cardUser("13800000101", "杨八", "110100");
        postCircle(a, 1601, -1, "杨八的心情");
        MainActivity main = startApp();
        // No login: the like click starts LoginOrRegisterActivity instead of sending a request,
        // and the rebuilt row's box stays unchecked.
        TabCircleFragment tab = circleTab(main);
        android.widget.CheckBox like = row(tab, 0).findViewById(R.id.like);
        like.performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(com.sylalio.kdw.activity.LoginOrRegisterActivity.class.getName(), asked.getComponent().getClassName());
        // The backend's post has no likes, so nothing was sent.
        assertTrue(server.getState().circles.values().iterator().next().likes.isEmpty());
        assertFalse(((android.widget.CheckBox) row(tab, 0).findViewById(R.id.like)).isChecked());
    }
}
