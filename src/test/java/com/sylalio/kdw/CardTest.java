/*
 * Drives the app's business-card screens under Robolectric against AppTestBase's in-process
 * backend, checking what the backend stores and what the card screen then shows. Users come either
 * through the app's own login (startAsA) or straight from backend endpoints (person, follows). The
 * tests play the system's part: each started activity is built from the intent its caller
 * recorded, and its result is handed back with receiveResult. List and dialog rows are clicked
 * through their adapters by pick and choose. The backend's state lasts the whole class, so each
 * test uses its own mobile numbers, apart from A and B.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.ClipIconActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.SelectImageActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.activity.MyRelationActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


/** Business cards: edit, view another's card and follow, portrait, follows and fans. */
// Native graphics for the whole class: a real JPEG is decoded, cropped and encoded. A method-level mode
// would run that test in another sandbox, with its own stand-in and a different kdw.api.base.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest extends AppTestBase {

    /**
     * startAsA registers A and B together; PW is the plain password, which registerUser encrypts
     * before sending.
     */
    static final String A = "13800001301", B = "13800001302", PW = "abc123";

    /** Registers A and B (once a JVM), starts the app and logs A in; the My tab shows. */
    static MainActivity startAsA() throws Exception {
        // The backend keeps its users for the whole class, so whether A is already known decides
        // if this is the first call.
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
        // The card's answer arrives from another thread, so waitFor idles the main looper until
        // the edit row reads "编辑".
        waitFor(() -> texts(card.findViewById(R.id.line_edit)).contains("编辑"));
        return card;
    }


    /** Clicks the list row showing the given text, through the list's own adapter. */
    static void pick(ListView list, String text) {
        // Each row is built fresh by the adapter, so rows not laid out on screen can match too.
        // The first row whose visible texts contain the text is clicked through performItemClick,
        // which runs the list's item-click listener, and idling then lets posted work run.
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
        // Idling first lets a pending show commit; with nothing under the tag the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Picks province then city in the AreaSelectActivity the fragment started, and hands its result back. */
    static void pickArea(FragmentActivity host, String province, String city) {
        // The host's recorded request gives the intent that AreaSelectActivity is built from. The
        // same list is searched for the province and then for the city, and the city's click must
        // finish the screen before its result code and intent go back to the host.
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, req.intent).setup().get();
        ListView list = area.findViewById(R.id.list_area_select);
        pick(list, province);
        pick(list, city);
        assertTrue(area.isFinishing());
        shadowOf(host).receiveResult(req.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens an option row's dialog, shown under the tag "alert", and picks the item from its list
     * by text.
     */
    static void choose(Fragment host, View row, String item) {
        row.performClick();
        DialogFragment d = dialog(host, "alert");
        pick(d.getDialog().findViewById(R.id.list), item);
    }

    /**
     * A save with only a name is refused. A full save reaches the backend with the app's cleaned
     * values, and the card, once told of the edit, shows them formatted.
     */
    @Test
    public void editMyCard() throws Exception {
        MainActivity main = startAsA();
        BusinessCardActivity card = openOwnCard(main);
        card.findViewById(R.id.line_edit).performClick();
        BusinessCardEditActivity edit = follow(card, BusinessCardEditActivity.class);
        // Its child fragment manager holds the option dialogs that choose and dialog look up.
        Fragment f = edit.getSupportFragmentManager().findFragmentByTag("BusinessCardEdit");
        View save = edit.findViewById(R.id.tv_right);
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(A, ((TextView) edit.findViewById(R.id.mobile)).getText().toString());

        ((EditText) edit.findViewById(R.id.name)).setText("张三");
        // With only a name set, the first missing field the app checks is gender.
        click(save);
        assertEquals("请填写性别", toast());

        choose(f, edit.findViewById(R.id.line_gender), "女");
        ((EditText) edit.findViewById(R.id.age)).setText("035");
        ((EditText) edit.findViewById(R.id.career_years)).setText("8");
        // Each place row starts AreaSelectActivity for a result, which pickArea answers.
        edit.findViewById(R.id.line_residence_name).performClick();
        pickArea(edit, "浙江省", "宁波市");
        edit.findViewById(R.id.line_home_name).performClick();
        pickArea(edit, "四川省", "成都市");
        ((EditText) edit.findViewById(R.id.company_name)).setText("某某  担保");
        ((EditText) edit.findViewById(R.id.company_address)).setText("人民路1号");
        choose(f, edit.findViewById(R.id.line_company_type), "担保公司");
        choose(f, edit.findViewById(R.id.line_company_position), "信贷经理");
        edit.findViewById(R.id.line_major_business).performClick();
        // In this multi-choice dialog each pick toggles one row, and OK hands both choices back
        // together.
        DialogFragment biz = dialog(f, "multiDialog");
        pick(biz.getDialog().findViewById(R.id.list), "房产抵押");
        pick(biz.getDialog().findViewById(R.id.list), "信用贷款");
        biz.getDialog().findViewById(R.id.btn_ok).performClick();
        ((EditText) edit.findViewById(R.id.signature)).setText("诚信\n\n为本");
        ((CheckBox) edit.findViewById(R.id.show_mobile)).setChecked(true);
        click(save);
        waitFor(edit::isFinishing);
        assertEquals("更新个人资料成功", toast());

        // Input is cleaned before sending: "035" arrives as "35", and the double space and the
        // empty line each shrink to one. Both businesses are joined by a comma, and the checked
        // box becomes "1". The other values are the codes the app sends for the picked options.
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

        // The card started the edit screen for a result; returning RESULT_OK to it makes the card
        // reload, which shows up as the new name on screen.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("张三"));
        String shown = texts(card.getWindow().getDecorView());
        // These are the values as the card formats them: the age with "岁", the years inside
        // "从业…年", and each place as province and city joined by a dash.
        for (String s : new String[] {"35岁", "从业8年", "浙江省–宁波市", "四川省–成都市", "某某 担保", "人民路1号", "担保公司",
                "信贷经理", "房产抵押,信用贷款", "诚信\n为本", A}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
    }

    /** A user with a filled card, made through the stand-in's own endpoints; returns its id. */
    static int person(String mobile, String name, String company, String showMobile) throws Exception {
        registerUser(mobile, PW);
        // The token comes from the backend's state, with no login call; the returned id is what
        // the follow pairs in that state hold.
        post("personalInfoUpd", "oauthToken", token(mobile), "realName", name, "gender", "401", "residenceProvince", "1",
                "residenceCity", "103", "companyName", company, "showMobile", showMobile);
        return server.getState().userByMobile(mobile).id;
    }

    static String token(String mobile) {
        // An unregistered mobile gives a NullPointerException here.
        return server.getState().userByMobile(mobile).token;
    }

    static void follows(String from, String to) throws Exception {
        post("follow", "oauthToken", token(from), "beFollowId", String.valueOf(server.getState().userByMobile(to).id));
    }

    /** Logs the given user in from a fresh start and opens 行业关系 on the given tab. */
    static MyRelationActivity openRelations(String mobile, int tab) throws Exception {
        MainActivity main = startApp();
        login(main, mobile, PW);
        return openRelations(main, tab);
    }

    /** My tab → 行业关系, on the given tab. */
    static MyRelationActivity openRelations(MainActivity main, int tab) throws Exception {
        // Checking the radio button chooses the tab; idling lets the screen switch fragments
        // before one is looked up.
        main.findViewById(R.id.line_relation).performClick();
        MyRelationActivity rel = follow(main, MyRelationActivity.class);
        ((RadioButton) rel.findViewById(tab)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return rel;
    }

    /** The rows' texts of the visible relation list, once it has loaded. */
    static ListView relationList(MyRelationActivity rel, String tag) throws Exception {
        Fragment f = rel.getSupportFragmentManager().findFragmentByTag(tag);
        // The list fills from a backend answer, so the wait lasts until the fragment has a view
        // and its list has an adapter.
        waitFor(() -> f.getView() != null && ((ListView) f.getView().findViewById(R.id.list)).getAdapter() != null);
        return f.getView().findViewById(R.id.list);
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter ad = list.getAdapter();
        // The range skips header and footer views. texts ends each value with '|' and each row
        // gets '/', giving for example "赵三|三号公司|/李二|二号公司|/".
        for (int i = list.getHeaderViewsCount(); i < ad.getCount() - list.getFooterViewsCount(); i++) {
            sb.append(texts(ad.getView(i, null, list))).append('/');
        }
        return sb.toString();
    }

    static BusinessCardActivity openCardFromList(Activity from, ListView list, String name) throws Exception {
        pick(list, name);
        BusinessCardActivity card = follow(from, BusinessCardActivity.class);
        waitFor(() -> texts(card.getWindow().getDecorView()).contains(name));
        return card;
    }

    /**
     * 1311 follows 1312 and 1313, and only 1313 follows back. So the follow tab lists two users,
     * the later follow first, and the fans tab lists one.
     */
    @Test
    public void followsAndFans() throws Exception {
        person("13800001311", "王一", "一号公司", "0");
        person("13800001312", "李二", "二号公司", "0");
        person("13800001313", "赵三", "三号公司", "0");
        follows("13800001311", "13800001312");
        follows("13800001311", "13800001313");
        follows("13800001313", "13800001311");
        MyRelationActivity rel = openRelations("13800001311", R.id.rb_relation_follow);
        ListView following = relationList(rel, "MyFollow");
        assertEquals("赵三|三号公司|/李二|二号公司|/", rows(following));

        ((RadioButton) rel.findViewById(R.id.rb_relation_fans)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("赵三|三号公司|/", rows(relationList(rel, "MyFans")));

        // 李二 does not follow the viewer, so his phone is hidden behind the notice, and the button
        // offers to unfollow.
        BusinessCardActivity card = openCardFromList(rel, following, "李二");
        String shown = texts(card.getWindow().getDecorView());
        assertTrue(shown, shown.contains("二号公司") && shown.contains("只有对方关注你后能查看手机")
                && shown.contains("取消关注") && !shown.contains("13800001312"));
    }

    /**
     * 周四 opens the card of a fan who has one post, then follows and unfollows him with the card's
     * button.
     */
    @Test
    public void viewOthersCardAndFollow() throws Exception {
        person("13800001321", "周四", "四号公司", "0");
        int other = person("13800001322", "吴五", "五号公司", "0");
        post("publishCircle", "oauthToken", token("13800001322"), "type", "1601", "circlePic1", "/9b/5COFTiMXMdETEC==");
        follows("13800001322", "13800001321");
        MyRelationActivity rel = openRelations("13800001321", R.id.rb_relation_fans);
        BusinessCardActivity card = openCardFromList(rel, relationList(rel, "MyFans"), "吴五");
        View root = card.getWindow().getDecorView();
        String shown = texts(root);
        // 吴五 follows the viewer, so the phone shows although his card hides it.
        assertTrue(shown, shown.contains("13800001322") && shown.contains("北京–朝阳区") && shown.contains("关注|"));
        // Nobody follows 吴五 yet, and his one post gives the circle grid one cell.
        assertEquals("0", ((TextView) card.findViewById(R.id.fans_count)).getText().toString());
        assertEquals(1, ((GridView) card.findViewById(R.id.gv_circle)).getChildCount());

        // The follow button is the edit row. Afterwards the backend's pair holds the follower's id
        // first and the followed user's id second.
        click(card.findViewById(R.id.line_edit));
        waitFor(() -> "取消关注".equals(((TextView) card.findViewById(R.id.edit)).getText().toString()));
        assertEquals("关注成功", toast());
        assertTrue(server.getState().follows.stream().anyMatch(f -> f[1] == other
                && f[0] == server.getState().userByMobile("13800001321").id));

        // Only pairs aimed at 吴五 are checked, so his own follow of 周四 does not count.
        click(card.findViewById(R.id.line_edit));
        waitFor(() -> "关注".equals(((TextView) card.findViewById(R.id.edit)).getText().toString()));
        assertEquals("已取消关注", toast());
        assertTrue(server.getState().follows.stream().noneMatch(f -> f[1] == other));
    }

    /** MediaStore as the picker reads it: the pictures written to external storage. */
    public static class Media extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (File f : FILES) {
                c.addRow(new Object[] {f.getAbsolutePath()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a wide JPEG (two colour halves) into the camera folder of external storage. */
    static File picture(String name) throws Exception {
        // A 400×240 picture in two colour halves, so the square portrait uploaded later shows that
        // the clip step cropped it.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        BufferedImage img = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, x < 200 ? 0xcc2222 : 0x2222cc);
            }
        }
        File f = new File(dir, name);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    @Test
    public void changePortrait() throws Exception {
        // Storage is mounted and the provider registered before the app starts, so the picker
        // lists the two written pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.FILES.clear();
        Media.FILES.add(picture("a.jpg"));
        Media.FILES.add(picture("b.jpg"));
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = startAsA();
        BusinessCardActivity card = openOwnCard(main);
        card.findViewById(R.id.line_edit).performClick();
        BusinessCardEditActivity edit = follow(card, BusinessCardEditActivity.class);
        Fragment f = edit.getSupportFragmentManager().findFragmentByTag("BusinessCardEdit");
        waitFor(() -> edit.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.line_head).performClick();
        // The head row opens the "HeadUpload" dialog; its album entry starts SelectImageActivity
        // for a result.
        pick(dialog(f, "HeadUpload").getDialog().findViewById(R.id.list), "从相册选择");
        ShadowActivity.IntentForResult req = shadowOf(edit).getNextStartedActivityForResult();
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, req.intent).setup().get();
        GridView grid = picker.findViewById(R.id.id_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // A second selection is refused with the limit toast.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_select).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_item_select).performClick();
        assertEquals("图片选择数量已超出限制!", toast());
        // The picker's result goes back to the edit screen, which then starts ClipIconActivity for
        // a result.
        picker.findViewById(R.id.tv_submit).performClick();
        shadowOf(edit).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        req = shadowOf(edit).getNextStartedActivityForResult();
        ClipIconActivity clip = Robolectric.buildActivity(ClipIconActivity.class, req.intent).setup().get();
        // Confirming the clip uploads the portrait. Once the clip screen finishes, the image at
        // the stored URL must be square, although the source was wide.
        click(clip.findViewById(R.id.ok));
        waitFor(clip::isFinishing);
        String url = server.getState().userByMobile(A).portraitUrl;
        BufferedImage up = ImageIO.read(new URL(url));
        assertEquals(up.getWidth(), up.getHeight());
        // Results travel back up the chain: the clip's result goes to the edit screen, then, once
        // back closes it, the edit screen's result goes to the card.
        shadowOf(edit).receiveResult(req.intent, shadowOf(clip).getResultCode(), null);
        edit.findViewById(R.id.back).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The reloaded card opens the new portrait in the viewer.
        waitFor(() -> {
            card.findViewById(R.id.head).performClick();
            Intent next = shadowOf(card).getNextStartedActivity();
            return next != null && next.hasExtra("image_urls") && url.equals(next.getStringArrayListExtra("image_urls").get(0));
        });
        // Back on the My tab, reloaded on resume, it binds the stand-in's portrait again.
        ApplicationController.getLoginUser().setUserHeadUrl("");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> url.equals(ApplicationController.getLoginUser().getUserHeadUrl()));
    }

    /**
     * A new user's empty card shows the "need more" row. Saves are refused for the name, then the
     * residence, then the company name, with whitespace counting as missing. The backend card
     * stays empty until all three are set.
     */
    @Test
    public void editRefusesMissingFieldsInOrder() throws Exception {
        String x = "13800001351";
        registerUser(x, PW);
        MainActivity main = startApp();
        login(main, x, PW);
        waitFor(() -> main.findViewById(R.id.line_need_more).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.line_need_more).performClick();
        BusinessCardEditActivity edit = follow(main, BusinessCardEditActivity.class);
        Fragment f = edit.getSupportFragmentManager().findFragmentByTag("BusinessCardEdit");
        View save = edit.findViewById(R.id.tv_right);
        waitFor(() -> save.getVisibility() == View.VISIBLE);

        ((EditText) edit.findViewById(R.id.name)).setText("  \n ");
        click(save);
        assertEquals("请填写姓名", toast());
        ((EditText) edit.findViewById(R.id.name)).setText("林 一");
        choose(f, edit.findViewById(R.id.line_gender), "男");
        click(save);
        assertEquals("请填写现居地", toast());
        edit.findViewById(R.id.line_residence_name).performClick();
        // The home place is left unset; the later save still succeeds, with an empty homeCity.
        pickArea(edit, "上海", "徐汇区");
        ((EditText) edit.findViewById(R.id.company_name)).setText(" \n");
        click(save);
        assertEquals("请填写公司名称", toast());
        assertTrue(server.getState().userByMobile(x).card.isEmpty());

        // The fields strip leading zeros as text is set: "007" reads "7", and "0" becomes empty.
        EditText age = edit.findViewById(R.id.age), years = edit.findViewById(R.id.career_years);
        age.setText("007");
        years.setText("0");
        assertEquals("7", age.getText().toString());
        assertEquals("", years.getText().toString());
        ((EditText) edit.findViewById(R.id.company_name)).setText("林氏");
        click(save);
        waitFor(edit::isFinishing);
        // Fields left alone arrive empty, and the unchecked show-mobile box arrives as "0".
        Map<String, String> saved = server.getState().userByMobile(x).card;
        assertEquals("401", saved.get("gender"));
        assertEquals("7", saved.get("age"));
        assertEquals("", saved.get("careerYears"));
        assertEquals("302", saved.get("residenceCity"));
        assertEquals("", saved.get("homeCity"));
        assertEquals("0", saved.get("showMobile"));
    }

    /**
     * y follows x, so x reaches y's card from the fans list. x then follows y through the
     * endpoint, so the app's click repeats an existing follow. Its refusal shows as the toast,
     * while the button label and the single pair stay as they were.
     */
    @Test
    public void refusedFollowKeepsTheButton() throws Exception {
        String x = "13800001361", y = "13800001362";
        person(x, "何四", "四四公司", "0");
        int other = person(y, "罗五", "五五公司", "0");
        follows(y, x);
        MyRelationActivity rel = openRelations(x, R.id.rb_relation_fans);
        BusinessCardActivity card = openCardFromList(rel, relationList(rel, "MyFans"), "罗五");
        assertEquals("关注", ((TextView) card.findViewById(R.id.edit)).getText().toString());
        // Followed meanwhile from elsewhere: the stand-in refuses a second follow.
        follows(x, y);
        click(card.findViewById(R.id.line_edit));
        waitFor(() -> "已关注该用户".equals(toast()));
        assertEquals("关注", ((TextView) card.findViewById(R.id.edit)).getText().toString());
        int me = server.getState().userByMobile(x).id;
        assertEquals(1, server.getState().follows.stream().filter(f -> f[0] == me && f[1] == other).count());
    }
}
