/*
 * Covers order comments seen from a viewer's detail page: posting, replying, deleting one's own,
 * refusing empty text and asking logged-out users to log in. Users and orders come from
 * OrderJobsBase helpers. Each test opens the reply page, acts through its dialogs and checks both
 * the rows and the comments stored in server State.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.fragment.OrderDetailReplyFragment;

import org.junit.Test;

import java.util.List;

import server.State;

/** Order comments: post, reply, delete my own; the login and empty-comment checks. */
public class OrderCommentTest extends OrderJobsBase {

    @Test
    public void postReplyAndDeleteComments() throws Exception {
        String owner = mobile(), me = mobile();
        user(owner, "王总");
        user(me, "李经理");
        int id = order(owner, "100", "12");
        // The owner's comment is posted through the server with commentId 0, so it starts a thread
        // rather than replying.
        post("pubishComment", "oauthToken", token(owner), "orderId", "" + id, "commentId", "0", "comment", "欢迎咨询");
        OrderDetailActivity d = openOrder(me, id);
        click(on(d, R.id.line_reply_count));
        OrderDetailReplyFragment page = replies(d);
        ListView list = page.getView().findViewById(R.id.list);
        // The wait covers both the owner's comment being loaded and the bottom input bar being
        // shown.
        waitFor(() -> rows(list).size() == 1 && page.getView().findViewById(R.id.line_bottom).isShown());

        // two comments of mine, newest first
        write(page, "请问需要什么材料？");
        write(page, "可以今天面谈吗？");
        waitFor(() -> rows(list).size() == 3);
        // Newest first: the second comment written is at row 0.
        assertTrue(rows(list).get(0).contains("可以今天面谈吗？"));
        assertTrue(rows(list).get(1).contains("请问需要什么材料？"));
        assertEquals("留言（3）", ((TextView) on(d, R.id.reply_count)).getText().toString());

        // a reply to the owner's comment reads "回复 王总: ..."
        row(list, 2).findViewById(R.id.remark).performClick();
        write(page, "好的，马上准备");
        waitFor(() -> rows(list).size() == 4);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("回复 王总: 好的，马上准备"));
        State.Comment reply = newest(id);
        // The reply's replyTo is the owner's comment id, and its author's card holds the name
        // shown.
        assertEquals("王总", server.getState().users.get(server.getState().comments.get(reply.replyTo).userId).card.get("realName"));

        // my own comment offers delete
        row(list, 1).findViewById(R.id.remark).performClick();
        ListView menu = dialog(page, "Delete").findViewById(R.id.list);
        menu.performItemClick(null, 0, 0);
        dialog(page, "Cancel").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list).size() == 3);
        assertFalse(String.join("|", rows(list)).contains("可以今天面谈吗？"));
        // Three comments remain in State: the owner's, my first one and the reply.
        assertEquals(3, comments(id).size());
        assertEquals("留言（3）", ((TextView) on(d, R.id.reply_count)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        String owner = mobile(), me = mobile();
        user(owner, "王总");
        user(me, "李经理");
        int id = order(owner, "100", "12");
        OrderDetailActivity d = openOrder(me, id);
        OrderDetailReplyFragment page = replies(d);
        waitFor(() -> page.getView().findViewById(R.id.line_bottom).isShown());
        click(page.getView().findViewById(R.id.line_bottom));
        Dialog input = dialog(page, "ReplyInputDialog");
        ((EditText) input.findViewById(R.id.reply)).setText("   ");
        // Blank text leaves submit disabled, and the field reads back empty.
        assertFalse(input.findViewById(R.id.submit).isEnabled());
        assertEquals("", ((EditText) input.findViewById(R.id.reply)).getText().toString());
        // the stand-in refuses one too
        assertTrue(post("pubishComment", "oauthToken", token(me), "orderId", "" + id, "commentId", "0", "comment", "")
                .contains("请输入留言内容"));
        // Neither the dialog nor the direct post stored a comment.
        assertTrue(comments(id).isEmpty());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogIn() throws Exception {
        String owner = mobile();
        user(owner, "王总");
        int id = order(owner, "100", "12");
        // A null mobile opens the order without logging in.
        OrderDetailActivity d = openOrder(null, id);
        OrderDetailReplyFragment page = replies(d);
        waitFor(() -> page.getView().findViewById(R.id.line_bottom).isShown());
        click(page.getView().findViewById(R.id.line_bottom));
        startedForResult(d, LoginOrRegisterActivity.class);
        // The login screen starts instead of the input dialog.
        assertTrue(page.getChildFragmentManager().findFragmentByTag("ReplyInputDialog") == null);
    }

    private static OrderDetailReplyFragment replies(OrderDetailActivity d) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderDetailReplyFragment) return (OrderDetailReplyFragment) f;
        }
        throw new AssertionError("no reply page");
    }

    /** Opens the input (for a new comment unless a reply is already open), types and sends. */
    private static void write(OrderDetailReplyFragment page, String text) throws Exception {
        // Settles pending work first, so a dialog from the previous tap is visible to inputShown.
        idle();
        if (!inputShown(page)) {
            click(page.getView().findViewById(R.id.line_bottom));
        }
        Dialog input = dialog(page, "ReplyInputDialog");
        ((EditText) input.findViewById(R.id.reply)).setText(text);
        input.findViewById(R.id.submit).performClick();
        // Waits for the success toast and the closed dialog. The toast is reset so the next call
        // cannot match this one.
        waitFor(() -> "留言成功".equals(toast()) && !inputShown(page));
        org.robolectric.shadows.ShadowToast.reset();
    }

    private static boolean inputShown(OrderDetailReplyFragment page) {
        Fragment f = page.getChildFragmentManager().findFragmentByTag("ReplyInputDialog");
        // A dialog fragment counts as open only while it is still added.
        return f != null && f.isAdded();
    }

    private static View row(ListView list, int i) {
        // Skips header views, so i indexes comment rows.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static List<State.Comment> comments(int orderId) {
        List<State.Comment> out = new java.util.ArrayList<>();
        for (State.Comment c : server.getState().comments.values()) {
            if (c.orderId == orderId) out.add(c);
        }
        return out;
    }

    private static State.Comment newest(int orderId) {
        List<State.Comment> all = comments(orderId);
        // Takes the last comment for the order in the State map's iteration order.
        return all.get(all.size() - 1);
    }
}
