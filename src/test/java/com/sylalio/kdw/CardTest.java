package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.State;

/** Business cards: edit (J50), view another's card and follow (J49), portrait (J51), follows and fans (J54). */
public class CardTest extends AppTestBase {

    static final String A = "13800001301", B = "13800001302", PW = "abc123";

    /** Registers A and B (once a JVM), starts the app and logs A in; the My tab shows. */
    static MainActivity startAsA() throws Exception {
        if (server.getState().userByMobile(A) == null) {
            registerUser(A, PW);
            registerUser(B, PW);
        }
        MainActivity main = startApp();
        login(main, A, PW);
        return main;
    }

    /** Opens the own card from the My tab's head row. */
    static BusinessCardActivity openOwnCard(MainActivity main) throws Exception {
        main.findViewById(R.id.line_head).performClick();
        BusinessCardActivity card = follow(main, BusinessCardActivity.class);
        waitFor(() -> texts(card.findViewById(R.id.line_edit)).contains("编辑"));
        return card;
    }

    /** The latest toast's text, also for the fragments' toasts with their own view. */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null) {
            return ((TextView) t.getView().findViewById(R.id.tv_msg)).getText().toString();
        }
        return toast();
    }

    /** Clicks the list row showing the given text, through the list's own adapter. */
    static void pick(ListView list, String text) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, ad.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    /** The dialog fragment with the tag, shown by the fragment's child manager. */
    static DialogFragment dialog(Fragment host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Picks province then city in the AreaSelectActivity the fragment started, and hands its result back. */
    static void pickArea(FragmentActivity host, String province, String city) {
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, req.intent).setup().get();
        ListView list = area.findViewById(R.id.list_area_select);
        pick(list, province);
        pick(list, city);
        assertTrue(area.isFinishing());
        shadowOf(host).receiveResult(req.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(Fragment host, View row, String item) {
        row.performClick();
        DialogFragment d = dialog(host, "alert");
        pick(d.getDialog().findViewById(R.id.list), item);
    }

    @Test
    public void editMyCard() throws Exception {
        MainActivity main = startAsA();
        BusinessCardActivity card = openOwnCard(main);
        card.findViewById(R.id.line_edit).performClick();
        BusinessCardEditActivity edit = follow(card, BusinessCardEditActivity.class);
        Fragment f = edit.getSupportFragmentManager().findFragmentByTag("BusinessCardEdit");
        View save = edit.findViewById(R.id.tv_right);
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(A, ((TextView) edit.findViewById(R.id.mobile)).getText().toString());

        ((EditText) edit.findViewById(R.id.name)).setText("张三");
        click(save);
        assertEquals("请填写性别", toastText());

        choose(f, edit.findViewById(R.id.line_gender), "女");
        ((EditText) edit.findViewById(R.id.age)).setText("035");
        ((EditText) edit.findViewById(R.id.career_years)).setText("8");
        edit.findViewById(R.id.line_residence_name).performClick();
        pickArea(edit, "浙江省", "宁波市");
        edit.findViewById(R.id.line_home_name).performClick();
        pickArea(edit, "四川省", "成都市");
        ((EditText) edit.findViewById(R.id.company_name)).setText("某某  担保");
        ((EditText) edit.findViewById(R.id.company_address)).setText("人民路1号");
        choose(f, edit.findViewById(R.id.line_company_type), "担保公司");
        choose(f, edit.findViewById(R.id.line_company_position), "信贷经理");
        edit.findViewById(R.id.line_major_business).performClick();
        DialogFragment biz = dialog(f, "multiDialog");
        pick(biz.getDialog().findViewById(R.id.list), "房产抵押");
        pick(biz.getDialog().findViewById(R.id.list), "信用贷款");
        biz.getDialog().findViewById(R.id.btn_ok).performClick();
        ((EditText) edit.findViewById(R.id.signature)).setText("诚信\n\n为本");
        ((CheckBox) edit.findViewById(R.id.show_mobile)).setChecked(true);
        click(save);
        waitFor(edit::isFinishing);
        assertEquals("更新个人资料成功", toastText());

        Map<String, String> saved = server.getState().userByMobile(A).card;
        assertEquals("张三", saved.get("realName"));
        assertEquals("400", saved.get("gender"));
        assertEquals("35", saved.get("age"));
        assertEquals("502", saved.get("residenceCity"));
        assertEquals("8", saved.get("homeProvince"));
        assertEquals("某某 担保", saved.get("companyName"));
        assertEquals("503", saved.get("companyType"));
        assertEquals("803", saved.get("companyPosition"));
        assertEquals("601,603", saved.get("majorBusiness"));
        assertEquals("诚信\n为本", saved.get("signature"));
        assertEquals("1", saved.get("showMobile"));

        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("张三"));
        String shown = texts(card.getWindow().getDecorView());
        for (String s : new String[] {"35岁", "从业8年", "浙江省–宁波市", "四川省–成都市", "某某 担保", "人民路1号", "担保公司",
                "信贷经理", "房产抵押,信用贷款", "诚信\n为本", A}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }
}
