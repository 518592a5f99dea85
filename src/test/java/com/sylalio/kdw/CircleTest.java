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

    /** A registered user with a completed business card in the given city (through the stand-in's endpoints). */
    static void cardUser(String mobile, String name, String city) throws Exception {
        registerUser(mobile, PW);
        String token = JsonParser.parseString(post("login", "mobile", mobile, "password",
                com.sylalio.kdw.util.CommonUtils.encryptPassword(PW))).getAsJsonObject().get("oauthToken").getAsString();
        post("personalInfoUpd", "oauthToken", token, "realName", name, "gender", "400", "residenceProvince", "110000",
                "residenceCity", city, "companyName", name + "公司");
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
                && tab.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    /** The feed's rows as the list shows them. */
    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.list);
    }

    static View row(Fragment f, int position) {
        ListView lv = list(f);
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(position - lv.getFirstVisiblePosition() + lv.getHeaderViewsCount());
    }

    static String feed(Fragment f) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list(f).getAdapter().getCount() - list(f).getHeaderViewsCount() - list(f).getFooterViewsCount(); i++) {
            sb.append(texts(row(f, i))).append('\n');
        }
        return sb.toString();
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
