/*
 * Drives the order detail screen through the app's own screens, from the owner's side and from an
 * acceptor's or onlooker's side. Each test registers users, publishes an order and makes
 * acceptances through the OrderJobsBase helpers, then opens the detail by logging in and tapping
 * the order on the rob tab. It clicks rows, dialogs and popups, then checks two things: the live
 * objects in the server's state, such as status codes, read flags and refund fields, and the
 * intents the screens start. Two tests write price and paid flags straight into that state before
 * opening the detail, so the screen loads an order that the API calls alone do not produce.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylalio.kdw.activity.ApplyOrderDetailActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.ConversationActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.activity.OrderRefundActivity;
import com.sylalio.kdw.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.State;

/** The owner's side and the paid side: review acceptors, negotiate and deal, contact, refund, rules. */
public class OrderDealTest extends OrderJobsBase {

    /**
     * With two acceptances, the one made later is row 0 (张经理) and the first is row 1 (李经理), so
     * every click on row 1 below acts on a1.
     */
    @Test
    public void ownerReviewsAcceptorsAndContactsThem() throws Exception {
        String owner = mobile(), first = mobile(), second = mobile();
        user(owner, "王总");
        user(first, "李经理");
        user(second, "张经理");
        int id = order(owner, "100", "12");
        // The rebate type decides how the rebate is shown: here type 2900 with rebate "2" shows as
        // 2%, while the second acceptance's type 3000 is what shows as 3000元.
        State.Accept a1 = accept(first, id, "2900", "2", "当天放款");
        accept(second, id, "2901", "3000", "");
        OrderDetailActivity d = openOrder(owner, id);
        ListView list = (ListView) on(d, R.id.list);
        // Rows load asynchronously; polling until both are bound keeps the indexes 0 and 1 stable
        // for the clicks below.
        waitFor(() -> rows(list).size() == 2);

        // the list, newest first, with rebate and remark
        List<String> rows = rows(list);
        // The row text is the assertion message, so a failure prints what the row actually showed.
        assertTrue(rows.get(0), rows.get(0).contains("张经理") && rows.get(0).contains("3000元"));
        assertTrue(rows.get(1), rows.get(1).contains("李经理") && rows.get(1).contains("2%")
                && rows.get(1).contains("当天放款"));

        // a row opens the acceptance with the quote and the items asked for; the stand-in marks it read
        row(list, 1).findViewById(R.id.line_top).performClick();
        // Robolectric only records the start for a result, so the test builds
        // ApplyOrderDetailActivity itself from the captured intent.
        ApplyOrderDetailActivity quote = build(startedForResult(d, ApplyOrderDetailActivity.class).intent,
                ApplyOrderDetailActivity.class);
        ListView quoteList = quote.findViewById(R.id.list);
        waitFor(() -> !rows(quoteList).isEmpty());
        // Joining with "|" lets one contains() match a label followed by its value, such as 返点|2%;
        // the 80万 comes from the amount "80" that accept() always sends.
        String shown = String.join("|", rows(quoteList));
        assertTrue(shown, shown.contains("征信报告") && shown.contains("当天放款") && shown.contains("返点|2%")
                && shown.contains("贷款金额|80万") && shown.contains("还款方式|等额本息"));
        // a1 is the server's live object, so the read flag set by opening the acceptance is
        // visible without fetching it again.
        assertEquals(1, a1.readStatus);

        // call: the dialer intent with the acceptor's number; message: the IM conversation with the acceptor
        row(list, 1).findViewById(R.id.line_phone).performClick();
        // The confirm button lives in the "CallPhone" dialog fragment held by the detail
        // fragment's child manager, not by the activity.
        dialog(detail(d), "CallPhone").findViewById(R.id.btn_call_phone_ok).performClick();
        // started() drains the app's queue of started activities and passes over earlier entries
        // until the ACTION_CALL intent.
        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:" + first, call.getDataString());
        row(list, 1).findViewById(R.id.line_send).performClick();
        // The IM screen is reached through a "rong" scheme Uri; its targetId query parameter
        // carries the acceptor's user id.
        Intent im = started(i -> i.getData() != null && "rong".equals(i.getScheme()));
        assertEquals("" + a1.acceptorId, im.getData().getQueryParameter("targetId"));
        // Building the conversation from that intent lets the test search its window for the
        // acceptor's name.
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, im).setup().get();
        assertTrue(texts(chat.getWindow().getDecorView()), texts(chat.getWindow().getDecorView()).contains("李经理"));
    }

    /**
     * Order status runs 101 while open, 102 while locked to one acceptor and 103 once dealt; an
     * acceptance runs 201, 202 when locked and 203 when dealt.
     */
    @Test
    public void negotiateCancelAndDeal() throws Exception {
        String owner = mobile(), first = mobile(), second = mobile();
        user(owner, "王总");
        user(first, "李经理");
        user(second, "张经理");
        int id = order(owner, "100", "12");
        State.Accept a1 = accept(first, id, "2900", "2", "");
        State.Accept a2 = accept(second, id, "2999", "", "");
        // o is the live server object, so the waits below see its status change directly.
        State.Order o = server.getState().orders.get(id);
        OrderDetailActivity d = openOrder(owner, id);
        ListView list = (ListView) on(d, R.id.list);
        waitFor(() -> rows(list).size() == 2);
        TextView status = (TextView) on(d, R.id.contacting);

        // negotiate with 李经理 (row 1), then cancel the negotiation from the deal popup
        row(list, 1).findViewById(R.id.line_talk).performClick();
        // Waiting on both the server status and the header text ensures the screen has shown the
        // change before a1 is checked.
        waitFor(() -> o.status == 102 && status.getText().toString().equals("已锁定与李经理洽谈中"));
        assertEquals(202, a1.status);
        row(list, 1).findViewById(R.id.line_cooperate).performClick();
        // popup() runs the looper first so the popup opened by the click exists; line_cancel
        // releases the lock.
        popup().getContentView().findViewById(R.id.line_cancel).performClick();
        waitFor(() -> o.status == 101 && status.getText().toString().equals("发起中"));
        assertEquals(201, a1.status);

        // negotiating with another acceptor moves the lock: only one acceptance is 202
        row(list, 1).findViewById(R.id.line_talk).performClick();
        waitFor(() -> a1.status == 202);
        // Locking row 0 while row 1 holds the lock moves the lock: a1 drops back to 201 and a2
        // becomes 202.
        row(list, 0).findViewById(R.id.line_talk).performClick();
        waitFor(() -> a2.status == 202 && status.getText().toString().equals("已锁定与张经理洽谈中"));
        assertEquals(201, a1.status);
        // The deal button shows only on the locked row.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.line_cooperate).getVisibility());

        // the deal with 张经理
        row(list, 0).findViewById(R.id.line_cooperate).performClick();
        popup().getContentView().findViewById(R.id.line_ok).performClick();
        waitFor(() -> o.status == 103 && status.getText().toString().equals("已与张经理完成合作"));
        assertEquals(203, a2.status);
        // After the deal, the header offers to republish and the row's whole button bar is hidden.
        assertEquals(View.VISIBLE, on(d, R.id.line_republish).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.line_button).getVisibility());
    }

    /**
     * The onlooker neither owns nor accepted either order, so what it sees depends only on whether
     * the order is dealt.
     */
    @Test
    public void othersSeeTheQuotesOnlyOfAClosedOrder() throws Exception {
        String owner = mobile(), taker = mobile(), other = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        user(other, "孙经理");
        int open = order(owner, "100", "12"), dealt = order(owner, "80", "6");
        accept(taker, open, "2900", "2", "");
        State.Accept a = accept(taker, dealt, "2900", "3", "");
        // The second order is locked to a and dealt by direct calls, in the same order the owner's
        // buttons follow in the previous test.
        post("discussOrder", "oauthToken", token(owner), "orderId", "" + dealt, "orderAcceptId", "" + a.id);
        post("dealOrder", "oauthToken", token(owner), "orderId", "" + dealt, "orderAcceptId", "" + a.id);
        MainActivity main = startApp();
        login(main, other, PW);

        // an open order: no rebate shown, a row opens the acceptor's card
        OrderDetailActivity d = open(main, open);
        ListView list = (ListView) on(d, R.id.list);
        waitFor(() -> rows(list).size() == 1);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rebate).getVisibility());
        row(list, 0).findViewById(R.id.line_top).performClick();
        // Passing startedForResult is the check here: the row's click must have started the
        // business card screen.
        startedForResult(d, BusinessCardActivity.class);

        // a dealt order: accepting is closed, the quote is shown and a row opens the acceptance
        OrderDetailActivity c = open(main, dealt);
        ListView closed = (ListView) on(c, R.id.list);
        waitFor(() -> rows(closed).size() == 1);
        assertEquals("已完成", ((TextView) on(c, R.id.accept_order)).getText().toString());
        assertTrue(!on(c, R.id.accept_order).isEnabled());
        // The 3% comes from acceptance a's rebate "3", which only a dealt order shows to others.
        assertTrue(rows(closed).get(0).contains("3%"));
        row(closed, 0).findViewById(R.id.line_top).performClick();
        startedForResult(c, ApplyOrderDetailActivity.class);
    }

    @Test
    public void acceptorContactsTheCreatorUnlessAnonymous() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        // order() appends the extra pair after its base fields, so this form carries anonymousFlag
        // twice: "0" first, then "1".
        int id = order(owner, "100", "12"), hidden = order(owner, "30", "3", "anonymousFlag", "1");
        accept(taker, id, "2999", "", "");
        accept(taker, hidden, "2999", "", "");
        MainActivity main = startApp();
        login(main, taker, PW);
        OrderDetailActivity d = open(main, id);

        click(on(d, R.id.line_phone));
        View callButton = dialog(detail(d), "CallPhone").findViewById(R.id.btn_call_phone_ok);
        // The call button's label must start with the 联系甩单人: prefix, so the acceptor is calling
        // the creator.
        assertTrue(((TextView) callButton).getText().toString().startsWith("联系甩单人:"));
        callButton.performClick();
        assertEquals("tel:" + owner, started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        click(on(d, R.id.line_card));
        Intent im = started(i -> i.getData() != null && "rong".equals(i.getScheme()));
        // The IM target is the owner's user id, and the title is the real name that user() stored.
        assertEquals("" + server.getState().userByMobile(owner).id, im.getData().getQueryParameter("targetId"));
        assertEquals("王总", im.getData().getQueryParameter("title"));

        // an anonymous order keeps its creator hidden: both are refused
        OrderDetailActivity a = open(main, hidden);
        click(on(a, R.id.line_phone));
        assertEquals("匿名发布，无法查看", toast());
        click(on(a, R.id.line_card));
        assertEquals("匿名发布，无法查看", toast());
        // The refusal appears only as a toast; no CallPhone dialog is added for the anonymous
        // order.
        assertTrue(detail(a).getChildFragmentManager().findFragmentByTag("CallPhone") == null);
    }

    @Test
    public void refundAPaidPriceOrder() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        int id = order(owner, "100", "12");
        State.Accept paid = accept(taker, id, "2999", "", "");
        // a paid price order: only a test makes an acceptance paid
        server.getState().orders.get(id).price = 30;
        paid.paid = true;
        OrderDetailActivity d = openOrder(taker, id);
        assertEquals("申请退款", ((TextView) on(d, R.id.btn_refund)).getText().toString());
        assertTrue(((TextView) on(d, R.id.btn_tel)).getText().toString().contains(owner));

        click(on(d, R.id.btn_refund));
        OrderRefundActivity form = build(started(OrderRefundActivity.class), OrderRefundActivity.class);
        waitFor(() -> form.findViewById(R.id.line_input).isShown());
        // no reason chosen: refused on the form
        click(form.findViewById(R.id.btn_commit));
        assertEquals("请选择退款理由", toast());
        // The refused submit leaves refStatus at 3399; only the successful submit below moves it
        // to 3300.
        assertEquals(3399, paid.refStatus);

        ((RadioButton) ((RadioGroup) form.findViewById(R.id.rg_refund_reason)).getChildAt(1)).performClick();
        ((EditText) form.findViewById(R.id.remark)).setText("已在别处办好");
        // The second reason's label leads the stored refRemark and the typed remark follows it, as
        // the two checks below show.
        click(form.findViewById(R.id.btn_commit));
        // On success the form finishes itself, so waiting for isFinishing marks the end of the
        // request.
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(3300, paid.refStatus);
        assertTrue(paid.refRemark, paid.refRemark.contains("已在别处办好"));
        assertTrue(paid.refRemark, paid.refRemark.startsWith("联系不上发单人"));

        // opened again, the refund shows "under review"
        click(on(d, R.id.btn_refund));
        OrderRefundActivity again = build(started(OrderRefundActivity.class), OrderRefundActivity.class);
        waitFor(() -> again.findViewById(R.id.line_verify).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.line_input).getVisibility());
        assertTrue(texts(again.findViewById(R.id.line_verify)).contains("退款申请审核中"));
    }

    @Test
    public void priceAndAcceptRulesOpenInTheWebView() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        int id = order(owner, "100", "12");
        // The price is set before the detail opens, so the loaded order carries it.
        server.getState().orders.get(id).price = 30;
        OrderDetailActivity d = openOrder(taker, id);

        click(on(d, R.id.line_rule));
        Intent price = started(WebviewActivity.class);
        // The price rule URL carries the order id as a query parameter; the accept rule URL below
        // has none.
        assertEquals(server.baseUrl() + "apiOrder/priceRule?orderId=" + id, price.getStringExtra("url"));
        WebviewActivity page = build(price, WebviewActivity.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains("价格规则"));

        // the accept rule: the link in the balance dialog
        click(on(d, R.id.accept_order));
        // The accept button opens a "Pay" dialog in the detail fragment's child manager; the test
        // waits until it is added.
        waitFor(() -> detail(d).getChildFragmentManager().findFragmentByTag("Pay") != null);
        TextView text = dialog(detail(d), "Pay").findViewById(R.id.tv_top);
        Spanned spanned = (Spanned) text.getText();
        // The rule link is the first ClickableSpan in the dialog's top text; calling its onClick
        // directly acts as a tap on that span.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent rule = started(WebviewActivity.class);
        assertEquals(server.baseUrl() + "apiOrder/recieveRule", rule.getStringExtra("url"));
        assertTrue(texts(build(rule, WebviewActivity.class).getWindow().getDecorView()).contains("接单规则"));
    }

    /**
     * The adapter builds a new row view for data item i, with the header count added so headers
     * are skipped; clicks on it run that item's listeners.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /**
     * Returns the latest popup the application shadow recorded, so a click that opened no popup
     * would yield an older one.
     */
    private static PopupWindow popup() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
