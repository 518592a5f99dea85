/*
 * Covers accepting another user's order: from OrderDetailActivity through ApplyOrderActivity and
 * its ApplyOrderFragment form, then checks what the server stored. Each test creates an owner and
 * a taker, posts an order, opens it as the taker and taps through the flow. It then reads the
 * stored acceptance (State.Accept, whose map f holds the submitted fields by name) from server
 * state. pick and amountInput drive the dialog-based form rows found through fragment tags, and
 * sorted puts comma lists in a fixed order before comparing.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.ApplyOrderActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.fragment.ApplyOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import server.State;

/** Accepting orders: accept, adjust the quote, complete it, cancel the acceptance. */
public class OrderAcceptTest extends OrderJobsBase {

    @Test
    public void acceptAnOrder() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        int id = order(owner, "100", "12");
        OrderDetailActivity d = openOrder(taker, id);
        assertTrue(on(d, R.id.accept_order).isShown());

        click(on(d, R.id.accept_order));
        // Accept starts ApplyOrderActivity for a result; it is built by hand from the recorded
        // intent so its result can be fed back to d later.
        ShadowActivity.IntentForResult request = startedForResult(d, ApplyOrderActivity.class);
        ApplyOrderActivity apply = build(request.intent, ApplyOrderActivity.class);
        ApplyOrderFragment form = form(apply);
        EditText amount = apply.findViewById(R.id.amount);
        // The form's defaults load asynchronously, so it waits until the amount field is filled.
        waitFor(() -> amount.getText().length() > 0);
        // the stand-in's defaults: the order's amount and period
        assertEquals("100", amount.getText().toString());
        assertEquals("12", ((EditText) apply.findViewById(R.id.period)).getText().toString());

        amount.setText("80");
        ((EditText) apply.findViewById(R.id.lending_period)).setText("7");
        // Each choice is checked later by the value the server stores; position 1 here is the one
        // stored as repaymentType 2502.
        pick(form, apply, R.id.line_repayment_type, "alert", 1);
        ((EditText) apply.findViewById(R.id.loan_ratio)).setText("70");
        // The rebate takes line_1 with 1.5 typed (rebateType 2900). The service charge takes
        // line_4 with nothing typed, so the edit id 0 is never used (2999).
        amountInput(form, apply, R.id.line_rebate, R.id.line_1, R.id.edt_1, "1.5");
        amountInput(form, apply, R.id.line_charge_service, R.id.line_4, 0, null);
        amountInput(form, apply, R.id.line_other_charge, R.id.line_2, R.id.edt_2, "500");
        pick(form, apply, R.id.line_is_collateral, "alert", 0);
        pick(form, apply, R.id.line_is_onsite_inspection, "alert", 0);
        apply.findViewById(R.id.line_address).performClick();
        Dialog places = dialog(form, "multiDialog");
        ListView options = places.findViewById(R.id.list);
        // Positions 0 and 2 are checked; the label joins their names with a comma, and the server
        // receives 2101,2103.
        options.performItemClick(null, 0, 0);
        options.performItemClick(null, 2, 2);
        places.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("家庭住址,经营场所", ((TextView) apply.findViewById(R.id.address)).getText().toString());
        LinearLayout extras = apply.findViewById(R.id.line_order_add_item);
        // Five extra items are offered; checking items 0 and 2 sends isdata 3701,3703, compared
        // sorted because the order is not fixed.
        assertEquals(5, extras.getChildCount());
        ((CheckBox) extras.getChildAt(0).findViewById(R.id.ckb)).setChecked(true);
        ((CheckBox) extras.getChildAt(2).findViewById(R.id.ckb)).setChecked(true);
        ((EditText) apply.findViewById(R.id.remark)).setText("资料齐全可当天放款");
        click(apply.findViewById(R.id.btn_ok));
        waitFor(apply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        Map<String, String> q = acceptance(id, taker).f;
        assertEquals("80", q.get("amount"));
        assertEquals("2502", q.get("repaymentType"));
        assertEquals("2900", q.get("rebateType"));
        assertEquals("1.5", q.get("rebate"));
        assertEquals("2999", q.get("chargeServiceType"));
        assertEquals("500", q.get("otherCharge"));
        assertEquals("1", q.get("isCollateral"));
        assertEquals("1", q.get("isOnsiteInspection"));
        assertEquals("2101,2103", q.get("address"));
        assertEquals("3701,3703", sorted(q.get("isdata")));

        // Feeding RESULT_OK back to the detail makes it reload; the wait ends once the acceptance
        // list has rows.
        reload(id, () -> shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, null),
                () -> !rows((ListView) on(d, R.id.list)).isEmpty());
        // After accepting, the accept button gives way to the adjust button.
        assertFalse(on(d, R.id.accept_order).isShown());
        assertTrue(on(d, R.id.btn_apply_adjust).isShown());
        assertTrue(rows((ListView) on(d, R.id.list)).get(0).contains("李经理"));
    }

    @Test
    public void acceptNeedsACompletedCard() throws Exception {
        String owner = mobile(), noCard = mobile();
        user(owner, "王总");
        // A null name leaves the taker without a completed card, which triggers the "Attend"
        // dialog instead of the form.
        user(noCard, null);
        int id = order(owner, "50", "6");
        OrderDetailActivity d = openOrder(noCard, id);
        click(on(d, R.id.accept_order));
        // The dialog is a fragment in the detail fragment's child manager and is added
        // asynchronously, hence the wait on its tag.
        waitFor(() -> detail(d).getChildFragmentManager().findFragmentByTag("Attend") != null);
        Dialog card = dialog(detail(d), "Attend");
        assertEquals("请先完善个人名片资料", ((TextView) card.findViewById(R.id.tv_top)).getText().toString());
        card.findViewById(R.id.btn_ok).performClick();
        assertEquals(BusinessCardEditActivity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(acceptance(id, noCard) == null);
    }

    @Test
    public void acceptNeedsBalanceForAPriceOrderAndAValidQuote() throws Exception {
        String owner = mobile(), poor = mobile();
        user(owner, "王总");
        user(poor, "赵经理");
        int priced = order(owner, "60", "6"), id = order(owner, "50", "6");
        // Setting a price in server state turns the first order into a paid one, which the new
        // user's empty balance cannot cover.
        server.getState().orders.get(priced).price = 30;
        MainActivity main = startApp();
        login(main, poor, PW);

        // an empty balance: the balance dialog leads to recharge (which stays unpaid)
        OrderDetailActivity p = open(main, priced);
        click(on(p, R.id.accept_order));
        waitFor(() -> detail(p).getChildFragmentManager().findFragmentByTag("Pay") != null);
        Dialog pay = dialog(detail(p), "Pay");
        assertTrue(((TextView) pay.findViewById(R.id.tv_top)).getText().toString().contains("可用余额不足"));
        pay.findViewById(R.id.btn_ok).performClick();
        assertEquals(AccountPayActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(acceptance(priced, poor) == null);

        // a quote with a loan ratio of 0 is refused on the form
        OrderDetailActivity o = open(main, id);
        click(on(o, R.id.accept_order));
        ApplyOrderActivity apply = build(startedForResult(o, ApplyOrderActivity.class).intent, ApplyOrderActivity.class);
        EditText amount = apply.findViewById(R.id.amount);
        waitFor(() -> amount.getText().length() > 0);
        // A valid repayment type is picked, so the zero loan ratio is the only fault on the form.
        pick(form(apply), apply, R.id.line_repayment_type, "alert", 0);
        ((EditText) apply.findViewById(R.id.loan_ratio)).setText("0");
        click(apply.findViewById(R.id.btn_ok));
        assertEquals("利率输入有误", toast());
        // After the error toast the form stays open and nothing is stored.
        assertFalse(apply.isFinishing());
        assertTrue(acceptance(id, poor) == null);
    }

    @Test
    public void adjustAndCompleteMyQuote() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        int id = order(owner, "100", "12");
        // The acceptance is seeded directly with rebateType 2901 and rebate 2000, which the adjust
        // form must show back as "2000元".
        post("acceptOrder", "oauthToken", token(taker), "orderId", "" + id, "amount", "80", "period", "12",
                "repaymentType", "2501", "loanRatio", "70", "rebateType", "2901", "rebate", "2000",
                "chargeServiceType", "2999", "chargeService", "", "otherCharge", "0", "isdata", "3702", "remark", "尽快");
        // a is the server's own object; later checks read a.f after each submit, so they see the
        // stored values change in place.
        State.Accept a = acceptance(id, taker);
        OrderDetailActivity d = openOrder(taker, id);

        // the adjust form opens filled with my quote, without the extra-items part
        click(on(d, R.id.btn_apply_adjust));
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        ApplyOrderActivity adjust = follow(d, ApplyOrderActivity.class);
        EditText amount = adjust.findViewById(R.id.amount);
        waitFor(() -> amount.getText().length() > 0);
        assertEquals("80", amount.getText().toString());
        assertEquals("等额本息", ((TextView) adjust.findViewById(R.id.repayment_type)).getText().toString());
        assertEquals("2000元", ((TextView) adjust.findViewById(R.id.rebate)).getText().toString());
        // An otherCharge of 0 is shown as the no-charge text.
        assertEquals("无", ((TextView) adjust.findViewById(R.id.other_charge)).getText().toString());
        assertEquals(View.GONE, adjust.findViewById(R.id.line_bottom).getVisibility());
        amount.setText("90");
        // Choosing line_1 with 2 switches rebateType from 2901 to 2900.
        amountInput(form(adjust), adjust, R.id.line_rebate, R.id.line_1, R.id.edt_1, "2");
        click(adjust.findViewById(R.id.btn_ok));
        waitFor(adjust::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("90", a.f.get("amount"));
        assertEquals("2900", a.f.get("rebateType"));
        assertEquals("2", a.f.get("rebate"));
        // After the adjust, importDataCount is 0; after the complete step, which adds one item, it
        // becomes 1.
        assertEquals("0", a.f.get("importDataCount"));
        assertEquals("3702", a.f.get("isdata"));

        // the complete form opens with the extra items I asked for, without the quote part
        click(on(d, R.id.btn_apply_perfect));
        ApplyOrderActivity perfect = follow(d, ApplyOrderActivity.class);
        LinearLayout extras = perfect.findViewById(R.id.line_order_add_item);
        // The extra items load asynchronously; item 1 is pre-checked because the seeded isdata was
        // 3702.
        waitFor(() -> extras.getChildCount() == 5);
        assertEquals(View.GONE, perfect.findViewById(R.id.line_top).getVisibility());
        assertTrue(((CheckBox) extras.getChildAt(1).findViewById(R.id.ckb)).isChecked());
        ((CheckBox) extras.getChildAt(4).findViewById(R.id.ckb)).setChecked(true);
        ((EditText) perfect.findViewById(R.id.remark)).setText("请补充营业执照");
        click(perfect.findViewById(R.id.btn_ok));
        waitFor(perfect::isFinishing);
        assertEquals("3702,3705", sorted(a.f.get("isdata")));
        assertEquals("请补充营业执照", a.f.get("remark"));
        assertEquals("90", a.f.get("amount"));
        assertEquals("1", a.f.get("importDataCount"));
    }

    @Test
    public void cancelMyAcceptanceUnlessInNegotiation() throws Exception {
        String owner = mobile(), taker = mobile();
        user(owner, "王总");
        user(taker, "李经理");
        int id = order(owner, "100", "12");
        post("acceptOrder", "oauthToken", token(taker), "orderId", "" + id, "amount", "80", "period", "12");
        State.Accept a = acceptance(id, taker);
        // The owner starts a negotiation on this acceptance, which makes the server refuse the
        // cancel below.
        post("discussOrder", "oauthToken", token(owner), "orderId", "" + id, "orderAcceptId", "" + a.id);
        OrderDetailActivity d = openOrder(taker, id);

        // in negotiation the stand-in refuses (030107) and the app explains why
        click(on(d, R.id.line_cancel_accept));
        dialog(detail(d), "CancelAccept").findViewById(R.id.btn_ok).performClick();
        waitFor(() -> detail(d).getChildFragmentManager().findFragmentByTag("CancelAcceptError") != null);
        assertEquals("甩单人正在与您洽谈，不能取消接单",
                ((TextView) dialog(detail(d), "CancelAcceptError").findViewById(R.id.msg)).getText().toString());
        // The refused cancel leaves the acceptance stored.
        assertTrue(server.getState().accepts.containsKey(a.id));

        // once the owner ends the negotiation, cancelling works and the detail offers "接单" again
        post("cancelDiscussOrder", "oauthToken", token(owner), "orderId", "" + id, "orderAcceptId", "" + a.id);
        click(on(d, R.id.line_cancel_accept));
        reload(id, () -> dialog0(d).findViewById(R.id.btn_ok).performClick(),
                () -> on(d, R.id.line_my_accept).getVisibility() == View.GONE);
        // With the acceptance gone, the detail shows the accept button again.
        assertEquals(View.VISIBLE, on(d, R.id.accept_order).getVisibility());
        assertEquals("我要接单", ((TextView) on(d, R.id.accept_order)).getText().toString());
        assertFalse(server.getState().accepts.containsKey(a.id));
    }

    /**
     * The reload action is a lambda that cannot throw checked exceptions, so dialog's exception is
     * wrapped as an AssertionError.
     */
    private static Dialog dialog0(OrderDetailActivity d) {
        try {
            return dialog(detail(d), "CancelAccept");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ApplyOrderFragment form(ApplyOrderActivity a) {
        // The form fragment is found through its "ApplyOrder" tag; null is returned before it has
        // been added.
        return (ApplyOrderFragment) a.getSupportFragmentManager().findFragmentByTag("ApplyOrder");
    }

    /** Taps a select row and picks the option at the position in its dialog. */
    static void pick(ApplyOrderFragment form, Activity a, int row, String tag, int position) throws Exception {
        a.findViewById(row).performClick();
        Dialog dialog = dialog(form, tag);
        ListView list = dialog.findViewById(R.id.list);
        // The item is clicked with a null view, and the position is also passed as the row id.
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps an amount row, chooses the option line, types the value (when given) and confirms. */
    static void amountInput(ApplyOrderFragment form, Activity a, int row, int line, int edit, String value)
            throws Exception {
        a.findViewById(row).performClick();
        Dialog dialog = dialog(form, "AmountInputDialog");
        dialog.findViewById(line).performClick();
        // A null value skips typing, for options that take no amount, such as line_4 above.
        if (value != null) ((TextView) dialog.findViewById(edit)).setText(value);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * Sorts a comma list, e.g. "3703,3701" becomes "3701,3703"; a single value comes back
     * unchanged.
     */
    static String sorted(String csv) {
        String[] p = csv.split(",");
        java.util.Arrays.sort(p);
        return String.join(",", p);
    }
}
