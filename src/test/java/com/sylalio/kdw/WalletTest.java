/*
 * Drives the wallet screens under Robolectric against the base class's server, whose State the
 * tests read and edit directly: balances, SMS codes and real-name reviews. The helpers chain
 * together. registerUser creates the account, wallet logs in through MyTabTest.loggedIn and opens
 * MyWalletActivity, and verified submits and approves a real-name request so that withdrawal opens
 * the input screen instead of the verification dialog. Balances are written into the user record
 * before the wallet opens, because the screen loads them on opening. Each test checks both the
 * screen text or toasts and the resulting server state.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.activity.AccountDetailActivity;
import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.AccountVerifyActivity;
import com.sylalio.kdw.activity.AccountWithdrawalsActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MyWalletActivity;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.bean.PictureInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.State;

/** Wallet, recharge, withdraw, account statement, real-name verification. */
public class WalletTest extends AppTestBase {

    /**
     * The same base64 string is sent for both ID pictures in verified.
     */
    static final String[] B64 = {"/9j/4AAQSkZJRgABAQ=="};

    static State.User user(String mobile) {
        // Returns the server's live user record, so fields the test writes take effect on the
        // server's next answer.
        return server.getState().userByMobile(mobile);
    }

    /** Logs in and opens the wallet from the My tab. */
    static MyWalletActivity wallet(String mobile) throws Exception {
        MainActivity main = MyTabTest.loggedIn(mobile);
        main.findViewById(R.id.line_wallet).performClick();
        // follow yields the MyWalletActivity the click started.
        MyWalletActivity wallet = follow(main, MyWalletActivity.class);
        // Waits until the info area no longer shows its loading text, so the amounts are filled in
        // before callers read them.
        waitFor(() -> !texts(wallet.findViewById(R.id.line_info)).contains("加载"));
        return wallet;
    }

    /** Submits a real-name request through the stand-in and has the operator approve it. */
    static void verified(String mobile) throws Exception {
        // Arguments after the action name are key and value pairs, and the request carries the
        // user's current token.
        post("myAccountRealName", "oauthToken", user(mobile).token, "realName", "王五", "pic1", B64[0], "pic2", B64[0]);
        // The request must exist before the review; approval is given with an empty remark.
        server.getState().reviewRealName(mobile, true, "");
    }


    /** Types the text key by key at the end of the field, so the field's input filters apply. */
    static void type(EditText field, String keys) {
        // Appending one character at a time, rather than calling setText, runs each insertion
        // through the field's input filters; for example, the third decimal of "50.123" is dropped
        // to give "50.12".
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsAmountsAndItsLinksOpenTheirScreens() throws Exception {
        registerUser("13700000001", "abc123");
        // Set before wallet opens the screen, so the first load shows this balance.
        user("13700000001").avail = 1234.5; // a balance given by the test
        MyWalletActivity wallet = wallet("13700000001");
        // Amounts get thousands grouping and two decimals, so 1234.5 shows as "1,234.50"; the
        // total equals the available amount, and the free amount shows 0.00.
        waitFor(() -> text(wallet, R.id.avail_amount).equals("1,234.50"));
        assertEquals("1,234.50", text(wallet, R.id.total_amount));
        assertEquals("0.00", text(wallet, R.id.free_amount));

        wallet.findViewById(R.id.tv_right).performClick();
        // getNextStartedActivity removes each intent, so each click is checked against the intent
        // it started.
        assertEquals(AccountDetailActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.pay).performClick();
        assertEquals(AccountPayActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.tv_how_pay).performClick();
        Intent how = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), how.getComponent().getClassName());
        assertEquals(server.baseUrl() + "apiAccount/recharge", how.getStringExtra("url"));
        TextView info = wallet.findViewById(R.id.bottom_info);
        Spannable s = (Spannable) info.getText();
        // The first ClickableSpan is invoked directly, because performClick on the TextView would
        // not reach a span.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(info);
        Intent count = shadowOf(wallet).getNextStartedActivity();
        assertEquals("我的接单次数", count.getStringExtra("title"));
        // The count page URL carries the user's token as a query parameter.
        assertEquals(server.baseUrl() + "apiAccount/recieveNum?oauthToken=" + user("13700000001").token, count.getStringExtra("url"));
    }

    @Test
    public void rechargeGoesToBillingWhichAnswersUnpaid() throws Exception {
        registerUser("13700000002", "abc123");
        MyWalletActivity wallet = wallet("13700000002");
        wallet.findViewById(R.id.pay).performClick();
        AccountPayActivity pay = follow(wallet, AccountPayActivity.class);

        // An empty amount is refused with a toast before any request is made.
        click(pay.findViewById(R.id.btn_submit));
        assertEquals(pay.getString(R.string.account_pay_amount_error), toast());

        type(pay.findViewById(R.id.amount), "50.123");
        assertEquals("50.12", text(pay, R.id.amount));
        click(pay.findViewById(R.id.btn_submit));
        // The server answers the billing request as unpaid, so the balance stays 0 and the screen
        // stays open.
        waitFor(() -> "支付服务未开通，充值未完成".equals(toast()));
        assertEquals(0.0, user("13700000002").avail, 0);
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void withdrawAsksForRealNameFirst() throws Exception {
        registerUser("13700000003", "abc123");
        MyWalletActivity wallet = wallet("13700000003");
        wallet.findViewById(R.id.withdrawals).performClick();
        // The dialog lives in the child fragment manager of the "MyWallet" fragment and appears
        // only after an asynchronous step, hence the waitFor.
        Fragment walletFragment = wallet.getSupportFragmentManager().findFragmentByTag("MyWallet");
        waitFor(() -> walletFragment.getChildFragmentManager().findFragmentByTag("Verify") != null);
        DialogFragment dialog = (DialogFragment) walletFragment.getChildFragmentManager().findFragmentByTag("Verify");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("请您在提现前进行实名认证"));
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(AccountVerifyActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawToBankCardWithSmsCode() throws Exception {
        registerUser("13700000004", "abc123");
        // The approved real name makes withdrawal open the input screen, not the dialog.
        verified("13700000004");
        user("13700000004").avail = 100; // a balance given by the test
        MyWalletActivity wallet = wallet("13700000004");
        wallet.findViewById(R.id.withdrawals).performClick();
        // peekNextStartedActivity leaves the intent in place for follow to take.
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        AccountWithdrawalsActivity w = follow(wallet, AccountWithdrawalsActivity.class);
        // The name field is filled from the approved real-name record.
        waitFor(() -> text(w, R.id.with_name).equals("王五"));
        assertEquals("2.0元", text(w, R.id.service_charge));

        w.findViewById(R.id.yh_pay).performClick();
        assertEquals(w.getString(R.string.account_withdrawals_yh), text(w, R.id.tv_with_account));
        EditText amount = w.findViewById(R.id.pay_amount);
        amount.setText("500");           // over the balance: capped to it, then refused with the fee
        // The field caps input at the balance, so 500 becomes 100.
        assertEquals("100", amount.getText().toString());
        ((EditText) w.findViewById(R.id.with_account)).setText("6222 0000 1111");
        w.findViewById(R.id.btn_next).performClick();
        // Idling the main looper runs the work the click posted before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 100 plus the 2.0 fee exceeds the 100 balance; the toast is matched with endsWith because
        // it may start with more text.
        assertTrue(toast(), toast().endsWith("必须小于等于可用余额且大于等于手续费"));
        assertEquals(null, w.getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify"));

        // The summary for 50 shows 50.00 requested and 48.00 paid out, that is 50 minus the 2 fee.
        amount.setText("50");
        w.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View verify = w.getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify").getView();
        assertEquals("50.00元", ((TextView) verify.findViewById(R.id.pay_amount)).getText().toString());
        assertEquals("48.00元", ((TextView) verify.findViewById(R.id.actual_amount)).getText().toString());
        // Spaces are removed from the account: "6222 0000 1111" becomes "622200001111".
        assertEquals("622200001111", ((TextView) verify.findViewById(R.id.with_account)).getText().toString());
        assertEquals("银行卡账号", ((TextView) verify.findViewById(R.id.rech_type)).getText().toString());
        // The middle four digits are masked: 13700000004 shows as 137****0004.
        assertEquals("已绑定手机号137****0004", ((TextView) verify.findViewById(R.id.phone)).getText().toString());

        verify.findViewById(R.id.btn_get_vify_code).performClick();
        // Waits for both the code stored on the server and the sent toast.
        waitFor(() -> server.getState().lastSmsCode("13700000004") != null && "短信验证码已发送，请注意查收".equals(toast()));
        ((EditText) verify.findViewById(R.id.verify_code)).setText("000000".equals(server.getState().lastSmsCode("13700000004")) ? "111111" : "000000");
        verify.findViewById(R.id.submit).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the balance untouched at 100.
        assertEquals(100.0, user("13700000004").avail, 1e-9);
        ((EditText) verify.findViewById(R.id.verify_code)).setText(server.getState().lastSmsCode("13700000004"));
        verify.findViewById(R.id.submit).performClick();
        waitFor(() -> w.getSupportFragmentManager().findFragmentByTag("WithdrawalsSuccess") != null);
        // After success the available balance goes from 100 to 48 and 50 is frozen.
        assertEquals(48.0, user("13700000004").avail, 1e-9);
        assertEquals(50.0, user("13700000004").frozen, 1e-9);
        w.getSupportFragmentManager().findFragmentByTag("WithdrawalsSuccess").getView().findViewById(R.id.btn_ok).performClick();
        // The OK button on the success fragment finishes the activity.
        assertTrue(w.isFinishing());
    }

    @Test
    public void statementListsTheUsersEntries() throws Exception {
        registerUser("13700000005", "abc123");
        verified("13700000005");
        user("13700000005").avail = 100; // a balance given by the test
        for (String amount : new String[] {"10", "20"}) {
            // Each withdrawal needs its own captcha, so one is requested and read back from the
            // server state just before each post.
            post("myAccountWithdrawCaptcha", "oauthToken", user("13700000005").token);
            // rechType 3201 with an e-mail account; the popup later names this method in its text.
            post("myAccountWithdraw", "oauthToken", user("13700000005").token, "withAmount", amount, "withAccount",
                    "a@b.cn", "rechType", "3201", "captcha", server.getState().lastSmsCode("13700000005"));
        }
        MyWalletActivity wallet = wallet("13700000005");
        wallet.findViewById(R.id.tv_right).performClick();
        AccountDetailActivity detail = follow(wallet, AccountDetailActivity.class);
        ListView list = detail.findViewById(R.id.list);
        // Balances run 100, then 100 - (10 + 2) = 88, then 88 - (20 + 2) = 66, so seeing 66.00
        // means both rows have loaded.
        waitFor(() -> texts(list).contains("66.00"));
        String rows = texts(list);
        // Row 0 is the newer withdrawal of 20, and its info icon opens a popup describing it with
        // the 2.00 fee.
        list.getChildAt(0).findViewById(R.id.iv_info).performClick();
        android.widget.PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).contains("提现20.00元至支付宝a@b.cn，手续费2.00元，处理中"));
        // Rows run newest first, each as type, amount including the fee, time and balance after,
        // and the list ends with its no-more footer text.
        assertTrue(rows, rows.matches("提现\\|-22\\.00\\|[-0-9 :]+\\|66\\.00\\|提现\\|-12\\.00\\|[-0-9 :]+\\|88\\.00\\|没有更多了\\|"));
    }

    /** Two pictures written to the app's files, as the picker returns them. */
    static ArrayList<PictureInfo> idPictures(android.content.Context c) throws Exception {
        ArrayList<PictureInfo> pics = new ArrayList<>();
        for (String name : new String[] {"front.jpg", "back.jpg"}) {
            File f = new File(c.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A 40x30 bitmap is written as a JPEG at quality 90.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Each picture is built with -1 as its first argument and the file's absolute path.
            pics.add(new PictureInfo(-1, f.getAbsolutePath()));
        }
        return pics;
    }

    /** Taps the grid's add cell, picks "album" and returns the picker's selection. */
    static void pick(AccountVerifyActivity a, ArrayList<PictureInfo> selection) {
        android.widget.GridView grid = a.findViewById(R.id.pictures);
        // The last grid child is the add cell.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment is taken as the verification screen, and its child manager holds the
        // "addPicture" dialog.
        Fragment verify = a.getSupportFragmentManager().getFragments().get(0);
        DialogFragment choose = (DialogFragment) verify.getChildFragmentManager().findFragmentByTag("addPicture");
        ListView options = choose.getDialog().findViewById(R.id.list);
        // Option at position 1 is chosen, which the method comment names as album.
        options.performItemClick(options.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), request.intent.getComponent().getClassName());
        // The selection comes back under "selectImgs" with RESULT_OK.
        shadowOf(a).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("selectImgs", selection));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realNameVerificationGoesUnderReview() throws Exception {
        MainActivity main = MyTabTest.loggedIn("13700000006");
        main.findViewById(R.id.line_certification).performClick();
        AccountVerifyActivity a = follow(main, AccountVerifyActivity.class);
        // Waits until the input section is shown before interacting.
        waitFor(() -> a.findViewById(R.id.line_input).getVisibility() == View.VISIBLE);

        ArrayList<PictureInfo> pics = idPictures(a);
        pick(a, new ArrayList<>(pics.subList(0, 1)));
        // One picture plus the add cell gives 2 grid children.
        assertEquals(2, ((android.widget.GridView) a.findViewById(R.id.pictures)).getChildCount());

        EditText name = a.findViewById(R.id.real_name);
        // A single character is refused as a name; typing "四" after it gives "李四", which passes
        // the name check and fails on the pictures instead.
        type(name, "李");
        click(a.findViewById(R.id.btn_commit));
        assertEquals("真实姓名格式不对", toast());
        type(name, "四");
        click(a.findViewById(R.id.btn_commit));
        assertEquals("请上传身份证正反面", toast());
        // After this pick the server stores 2 pictures, even though front.jpg was picked twice.
        pick(a, pics);
        click(a.findViewById(R.id.btn_commit));
        waitFor(() -> a.findViewById(R.id.line_commit).getVisibility() == View.VISIBLE);
        assertEquals(3300, user("13700000006").realStatus);
        assertEquals("李四", user("13700000006").realName);
        assertEquals(2, user("13700000006").realPics.size());

        // opened again: under review; after the operator's refusal: the remark and a retry
        AccountVerifyActivity again = org.robolectric.Robolectric.buildActivity(AccountVerifyActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.line_verify).getVisibility() == View.VISIBLE);
        assertTrue(texts(again.findViewById(R.id.line_verify)).contains("实名认证审核中"));
        // Refusing with a remark makes the next screen show the refusal section with that remark.
        server.getState().reviewRealName("13700000006", false, "照片不清晰");
        AccountVerifyActivity refused = org.robolectric.Robolectric.buildActivity(AccountVerifyActivity.class).setup().get();
        waitFor(() -> refused.findViewById(R.id.line_refuse).getVisibility() == View.VISIBLE);
        assertTrue(texts(refused.findViewById(R.id.line_refuse)).contains("照片不清晰"));
        refused.findViewById(R.id.btn_retry).performClick();
        // Retry shows the input section at once, with no wait.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.line_input).getVisibility());
    }

    @Test
    public void withdrawInputRules() throws Exception {
        registerUser("13700000007", "abc123");
        verified("13700000007");
        user("13700000007").avail = 100; // a balance given by the test
        MyWalletActivity wallet = wallet("13700000007");
        wallet.findViewById(R.id.withdrawals).performClick();
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        AccountWithdrawalsActivity w = follow(wallet, AccountWithdrawalsActivity.class);
        waitFor(() -> text(w, R.id.with_name).equals("王五"));
        EditText amount = w.findViewById(R.id.pay_amount), account = w.findViewById(R.id.with_account);
        View next = w.findViewById(R.id.btn_next);

        next.performClick();
        // Submitting with an empty amount is refused first.
        assertEquals("请填写提现金额", toast());
        String refused = "提现金额必须小于等于可用余额且大于等于手续费";
        // "1" is below the 2 fee, and 98.5 + 2 = 100.5 exceeds the 100 balance.
        for (String a : new String[] {"1", "98.5"}) { // under the fee; amount + fee over the balance
            amount.setText(a);
            next.performClick();
            assertEquals(a, refused, toast());
        }
        // Cleared first, because type appends at the end of the field.
        amount.setText("");
        type(amount, "12.345");
        assertEquals("12.34", amount.getText().toString());
        // An account of blanks counts as empty.
        account.setText("  ");
        next.performClick();
        assertEquals("请填写支付宝账号", toast());
        account.setText("pay@ali.cn");
        w.findViewById(R.id.yh_pay).performClick();
        // Switching the method empties the account field.
        assertEquals("", account.getText().toString()); // switching the method clears the account
        // 98 + 2 = 100 equals the balance and is accepted, with 96.00 paid out.
        amount.setText("98");
        account.setText("6222");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View verify = w.getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify").getView();
        assertEquals("96.00元", ((TextView) verify.findViewById(R.id.actual_amount)).getText().toString());
        // An empty code is refused on the screen itself.
        verify.findViewById(R.id.submit).performClick();
        assertEquals("请填写验证码", toast());

        w.onBackPressed(); // back leaves the summary for the input, not the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, w.getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify"));
        assertTrue(!w.isFinishing() && w.getSupportFragmentManager().findFragmentByTag("WithdrawalsInput").isVisible());
        // Nothing was deducted, since no code was ever submitted.
        assertEquals(100.0, user("13700000007").avail, 0);
    }
}
