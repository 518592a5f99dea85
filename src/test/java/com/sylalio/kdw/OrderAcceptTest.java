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

import com.sylalio.kdw.activity.ApplyOrderActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.fragment.ApplyOrderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import server.State;

/** Accepting orders: J21 accept, J22 adjust the quote, J23 complete it, J24 cancel the acceptance. */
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
        ShadowActivity.IntentForResult request = startedForResult(d, ApplyOrderActivity.class);
        ApplyOrderActivity apply = build(request.intent, ApplyOrderActivity.class);
        ApplyOrderFragment form = form(apply);
        EditText amount = apply.findViewById(R.id.amount);
        waitFor(() -> amount.getText().length() > 0);
        // the stand-in's defaults: the order's amount and period
        assertEquals("100", amount.getText().toString());
        assertEquals("12", ((EditText) apply.findViewById(R.id.period)).getText().toString());

        amount.setText("80");
        ((EditText) apply.findViewById(R.id.lending_period)).setText("7");
        pick(form, apply, R.id.line_repayment_type, "alert", 1);
        ((EditText) apply.findViewById(R.id.loan_ratio)).setText("70");
        amountInput(form, apply, R.id.line_rebate, R.id.line_1, R.id.edt_1, "1.5");
        amountInput(form, apply, R.id.line_charge_service, R.id.line_4, 0, null);
        amountInput(form, apply, R.id.line_other_charge, R.id.line_2, R.id.edt_2, "500");
        pick(form, apply, R.id.line_is_collateral, "alert", 0);
        pick(form, apply, R.id.line_is_onsite_inspection, "alert", 0);
        LinearLayout extras = apply.findViewById(R.id.line_order_add_item);
        assertEquals(5, extras.getChildCount());
        ((CheckBox) extras.getChildAt(0).findViewById(R.id.ckb)).setChecked(true);
        ((CheckBox) extras.getChildAt(2).findViewById(R.id.ckb)).setChecked(true);
        ((EditText) apply.findViewById(R.id.remark)).setText("资料齐全可当天放款");
        click(apply.findViewById(R.id.btn_ok));
        waitFor(apply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        State.Accept a = server.getState().accepts.values().iterator().next();
        Map<String, String> q = a.f;
        assertEquals("80", q.get("amount"));
        assertEquals("2502", q.get("repaymentType"));
        assertEquals("2900", q.get("rebateType"));
        assertEquals("1.5", q.get("rebate"));
        assertEquals("2999", q.get("chargeServiceType"));
        assertEquals("500", q.get("otherCharge"));
        assertEquals("1", q.get("isCollateral"));
        assertEquals("3701,3703", sorted(q.get("isdata")));

        reload(id, () -> shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, null),
                () -> !rows((ListView) on(d, R.id.list)).isEmpty());
        assertFalse(on(d, R.id.accept_order).isShown());
        assertTrue(on(d, R.id.btn_apply_adjust).isShown());
        assertTrue(rows((ListView) on(d, R.id.list)).get(0).contains("李经理"));
    }

    static ApplyOrderFragment form(ApplyOrderActivity a) {
        return (ApplyOrderFragment) a.getSupportFragmentManager().findFragmentByTag("ApplyOrder");
    }

    /** Taps a select row and picks the option at the position in its dialog. */
    static void pick(ApplyOrderFragment form, Activity a, int row, String tag, int position) throws Exception {
        a.findViewById(row).performClick();
        Dialog dialog = dialog(form, tag);
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps an amount row, chooses the option line, types the value (when given) and confirms. */
    static void amountInput(ApplyOrderFragment form, Activity a, int row, int line, int edit, String value)
            throws Exception {
        a.findViewById(row).performClick();
        Dialog dialog = dialog(form, "AmountInputDialog");
        dialog.findViewById(line).performClick();
        if (value != null) ((TextView) dialog.findViewById(edit)).setText(value);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    static String sorted(String csv) {
        String[] p = csv.split(",");
        java.util.Arrays.sort(p);
        return String.join(",", p);
    }
}
