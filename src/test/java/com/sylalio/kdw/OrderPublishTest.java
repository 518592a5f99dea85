/*
 * Publishes orders through the two-page form and checks the fields the server stored. The first
 * page's btn_ok validates the common rows and shows a "Child" fragment for the chosen type. The
 * second page's btn_ok publishes the order and closes the form, which leads to
 * ReleaseOrderSuccessActivity. The static helpers click their way through each step: tapping
 * views, picking options in the "alert" and "multiDialog" dialogs, choosing a city in
 * AreaSelectActivity and answering a camera request with a written JPEG. Results are read from
 * newestOrder(), the last entry of the server's order map.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sylalio.kdw.activity.AreaSelectActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.activity.ReleaseOrderSuccessActivity;
import com.sylalio.kdw.fragment.ReleaseOrderFragment;
import com.sylalio.kdw.fragment.TabOrderRob;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.State;

/** Publishing orders: both pages of the form for each type, and the checks before any request. */
public class OrderPublishTest extends AppTestBase {

    /**
     * Publishes one order of each of five types, then a sixth car order, and checks the fields
     * stored for each.
     */
    @Test
    public void publishEachType() throws Exception {
        registerUser("13900000001", "abc123");
        MainActivity main = startApp();
        login(main, "13900000001", "abc123");
        TabOrderRob rob = robTab(main);

        ReleaseOrderActivity form = openPublish(main, rob);
        fillFirstPage(form, "房产抵押", "浙江省", "杭州市", "120", "24");
        pick(form, R.id.line_overdue, "有");
        pick(form, R.id.line_has_overdue_now, "无");
        type(form, R.id.total_overdue_num, "3");
        type(form, R.id.serial_overdue_num, "2");
        // toSecondPage fails with the shown toast as its message when validation keeps the form on
        // its first page.
        Fragment house = toSecondPage(form);
        // A null option picks index 0, the first collateral type.
        pick(house, R.id.line_collateral_type, null);
        type(house, R.id.collateral_area, "88.5");
        type(house, R.id.market_price, "300");
        pick(house, R.id.line_is_collateral, "有");
        type(house, R.id.pledge_amount, "50");
        multi(house, R.id.line_pledgee_man, 0, 1);
        // The typed newline comes back as a space in the stored description.
        type(house, R.id.order_desc, "房子在西湖边\n急用");
        takePhoto(form, house, 1200, 800);
        takePhoto(form, house, 300, 200);
        ReleaseOrderSuccessActivity done = submit(form, house);

        // newestOrder() takes the last order the map yields, which is treated as the one just
        // published.
        State.Order o = newestOrder();
        assertEquals("301", o.f.get("type"));
        assertEquals("5", o.f.get("province"));
        assertEquals("501", o.f.get("city"));
        assertEquals("120", o.f.get("amount"));
        // The answer 有 for overdue is sent as "1".
        assertEquals("1", o.f.get("hasOverdue"));
        assertEquals("3", o.f.get("totalOverdueNum"));
        assertEquals("88.5", o.f.get("collateralArea"));
        assertEquals("50", o.f.get("pledgeAmount"));
        assertEquals("房子在西湖边 急用", o.f.get("orderDesc"));
        assertEquals(2, o.pics.size());
        assertTrue(texts(done.getWindow().getDecorView()).contains("分享"));
        // The new order heads the rob list.
        waitFor(() -> rows(rob) > 0);
        // The adapter's item id at position 0 is the new order's id, so the newest order heads the
        // list.
        assertEquals(o.id, list(rob).getAdapter().getItemId(0));

        form = openPublish(main, rob);
        fillFirstPage(form, "车辆质押", "北京", "朝阳区", "8.5", "6");
        Fragment car = toSecondPage(form);
        pick(car, R.id.line_car_number_area, "京");
        type(car, R.id.car_type, "大众帕萨特");
        // An Integer option picks by index; here the car status at index 1, which shows the loan
        // amount row.
        pick(car, R.id.line_car_status, 1);
        type(car, R.id.loan_amount, "5");
        submit(form, car);
        assertEquals("302", newestOrder().f.get("type"));
        assertEquals("大众帕萨特", newestOrder().f.get("carType"));
        assertEquals("5", newestOrder().f.get("loanAmount"));

        form = openPublish(main, rob);
        fillFirstPage(form, "信用贷", "上海", "浦东新区", "30", "12");
        Fragment credit = toSecondPage(form);
        multi(credit, R.id.line_is_data_commit, 0);
        pick(credit, R.id.line_is_onsite_inspection, "是");
        multi(credit, R.id.line_address, 0, 1);
        submit(form, credit);
        assertEquals("303", newestOrder().f.get("type"));
        // Two ticked addresses are stored joined by a comma.
        assertTrue(newestOrder().f.get("address").contains(","));

        form = openPublish(main, rob);
        fillFirstPage(form, "过桥垫资", "广东省", "深圳市", "200", "1");
        Fragment pad = toSecondPage(form);
        pick(pad, R.id.line_is_bank_approved, "是");
        pick(pad, R.id.line_is_company_approved, "否");
        submit(form, pad);
        // 是 and 否 are stored as "1" and "0".
        assertEquals("1", newestOrder().f.get("isBankApproved"));
        assertEquals("0", newestOrder().f.get("isCompanyApproved"));

        form = openPublish(main, rob);
        fillFirstPage(form, "其他", "四川省", "成都市", "9999", "3");
        Fragment other = toSecondPage(form);
        submit(form, other);
        assertEquals("305", newestOrder().f.get("type"));
        
        // The looper is idled before counting; rows() counts the wrapped adapter, so the load-more
        // footer is not counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, rows(rob));

        // a loan amount typed, then hidden by the car status, is neither checked nor sent (the
        // five orders above count as yesterday's, under the daily limit)
        for (State.Order published : server.getState().orders.values()) published.createTime -= 86400000L;
        form = openPublish(main, rob);
        fillFirstPage(form, "车辆质押", "北京", "朝阳区", "8.5", "6");
        car = toSecondPage(form);
        pick(car, R.id.line_car_number_area, "京");
        type(car, R.id.car_type, "大众帕萨特");
        pick(car, R.id.line_car_status, 1);
        // "0" would be out of range, but switching the status to index 0 hides the row, so the
        // submit succeeds and loanAmount is absent.
        type(car, R.id.loan_amount, "0");
        pick(car, R.id.line_car_status, 0);
        submit(form, car);
        assertNull(newestOrder().f.get("loanAmount"));
    }

    /**
     * Fixes one error at a time and checks each toast in the order the form checks them; in the
     * end no order exists and no second page was shown.
     */
    @Test
    public void refusesMissingOrOutOfRangeInputBeforeAnyRequest() throws Exception {
        registerUser("13900000002", "abc123");
        MainActivity main = startApp();
        login(main, "13900000002", "abc123");
        int before = server.getState().orders.size();
        ReleaseOrderActivity form = openPublish(main, robTab(main));
        // On an empty form, the first check is the product type.
        tap(form.findViewById(R.id.btn_ok));
        assertEquals("请填写产品类型", toast());

        // Amount "0" is refused as out of range, not as missing.
        fillFirstPage(form, "信用贷", "北京", "海淀区", "0", "12");
        tap(form.findViewById(R.id.btn_ok));
        assertEquals("借款金额输入有误", toast());
        type(form, R.id.amount, "10");
        type(form, R.id.period, "");
        tap(form.findViewById(R.id.btn_ok));
        assertEquals("请填写借款期限", toast());
        type(form, R.id.period, "12");
        // Answering 有 makes the "currently overdue" row required; answering 无 again clears that
        // requirement.
        pick(form, R.id.line_overdue, "有");
        tap(form.findViewById(R.id.btn_ok));
        assertEquals("请填写当前是否逾期", toast());
        pick(form, R.id.line_overdue, "无");
        type(form, R.id.cash_flow, "");
        tap(form.findViewById(R.id.btn_ok));
        assertEquals("请填写每月流水", toast());
        assertEquals(before, server.getState().orders.size());
        assertEquals(null, form.getSupportFragmentManager().findFragmentByTag("Child"));
    }

    // ---- helpers shared with OrderBrowseTest ----

    /** Clicks a view (these screens have no fast-click guard) and runs the main looper. */
    static void tap(View v) {
        // Idling the main looper runs whatever the click posted before the caller looks at the
        // result.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TabOrderRob robTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_rob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabOrderRob rob = (TabOrderRob) main.getSupportFragmentManager().findFragmentByTag("Rob");
        // Returns only once the publish button is enabled; openPublish waits again because it may
        // be called long after.
        waitFor(() -> rob.getView().findViewById(R.id.tv_right).isEnabled());
        return rob;
    }

    static ListView list(Fragment listFragment) {
        return listFragment.getView().findViewById(R.id.list);
    }

    /** The number of rows the list's own adapter holds (without the load-more footer). */
    static int rows(Fragment listFragment) {
        android.widget.ListAdapter a = list(listFragment).getAdapter();
        // Unwrapping the HeaderViewListAdapter keeps footers out of the count; a list with no
        // adapter counts as 0.
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static ReleaseOrderActivity openPublish(MainActivity main, TabOrderRob rob) throws Exception {
        waitFor(() -> rob.getView().findViewById(R.id.tv_right).isEnabled());
        tap(rob.getView().findViewById(R.id.tv_right));
        return follow(main, ReleaseOrderActivity.class);
    }

    /** Fills the first page's required rows: type, city, amount, period, person, no overdue, cash flow. */
    static void fillFirstPage(ReleaseOrderActivity form, String typeName, String province, String city,
                              String amount, String period) throws Exception {
        pick(form, R.id.line_type, typeName);
        pickCity(form, province, city);
        type(form, R.id.amount, amount);
        type(form, R.id.period, period);
        pick(form, R.id.line_identity, "上班族");
        pick(form, R.id.line_age, "26-35");
        pick(form, R.id.line_gender, "男");
        pick(form, R.id.line_marriage, "已婚");
        multi(form, R.id.line_asset, 0, 1);
        pick(form, R.id.line_social_security, "是");
        pick(form, R.id.line_provident_fund, "否");
        pick(form, R.id.line_overdue, "无");
        type(form, R.id.cash_flow, "2.5");
    }

    static void pickCity(Activity form, String province, String city) throws Exception {
        tap(form.findViewById(R.id.line_city));
        // The city row starts AreaSelectActivity for a result, which the test builds from the
        // recorded request.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, request.intent).setup().get();
        ListView list = area.findViewById(R.id.list_area_select);
        // The same ListView is searched twice, so after the province click it must list that
        // province's cities.
        clickRow(list, province);
        clickRow(list, city);
        assertTrue(area.isFinishing());
        // The area screen finishes itself; its result code and intent are handed back to the form
        // as the system would.
        shadowOf(form).receiveResult(request.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matching on name plus "|" keeps "北京" from matching a row that begins with "北京市".
            if (texts(row).startsWith(name + "|")) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + list);
    }

    static void type(Object host, int id, String text) {
        ((EditText) view(host, id)).setText(text);
    }

    static View view(Object host, int id) {
        // A host is either an Activity or a Fragment with a view; the assertion reports the
        // missing id.
        View v = host instanceof Activity ? ((Activity) host).findViewById(id) : ((Fragment) host).getView().findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** Opens a single-choice row and picks the option with the given label (a String) or index (an Integer, null = 0). */
    static void pick(Object host, int line, Object option) throws Exception {
        tap(view(host, line));
        AlertSelectDialogFragment dialog = openDialog(host, "alert");
        ListView list = dialog.getDialog().findViewById(R.id.list);
        int pos = -1;
        for (int i = 0; i < dialog.getItems().length; i++) {
            // Each option is compared on the part before its first "^"; the loop does not stop, so
            // a label listed twice picks its last match.
            if (option instanceof String && dialog.getItems()[i].split("\\^")[0].equals(option)) pos = i;
        }
        // Any other non-String option is cast to Integer, so a different type throws
        // ClassCastException.
        if (!(option instanceof String)) pos = option == null ? 0 : (Integer) option;
        assertTrue("no option " + option, pos >= 0);
        // The item id passed equals the position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a multi-choice row, ticks the given options and confirms. */
    static void multi(Object host, int line, int... positions) throws Exception {
        tap(view(host, line));
        AlertSelectDialogFragment dialog = openDialog(host, "multiDialog");
        ListView list = dialog.getDialog().findViewById(R.id.list);
        for (int p : positions) {
            // Each position is clicked once, in the given order, before the dialog's confirm
            // button.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertSelectDialogFragment openDialog(Object host, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm;
        if (host instanceof Fragment) {
            fm = ((Fragment) host).getChildFragmentManager();
        } else {
            // For an activity host, dialogs live in the child manager of its "ReleaseOrder"
            // fragment, so the host must be a ReleaseOrderActivity.
            fm = ((ReleaseOrderFragment) ((ReleaseOrderActivity) host).getSupportFragmentManager()
                    .findFragmentByTag("ReleaseOrder")).getChildFragmentManager();
        }
        AlertSelectDialogFragment dialog = (AlertSelectDialogFragment) fm.findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    static Fragment toSecondPage(ReleaseOrderActivity form) throws Exception {
        tap(form.findViewById(R.id.btn_ok));
        Fragment child = form.getSupportFragmentManager().findFragmentByTag("Child");
        assertNotNull("second page not shown: " + toast(), child);
        // The Child fragment must also be visible, not only added.
        assertTrue(child.isVisible());
        return child;
    }

    /** Takes a photo as the camera app would: writes a JPEG where the app asked and returns RESULT_OK. */
    static void takePhoto(Activity form, Fragment page, int width, int height) throws Exception {
        // Mounted storage and a provider registered under MediaStore's authority are set up before
        // the camera request is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
        android.widget.GridView grid = (android.widget.GridView) view(page, R.id.pictures);
        // The last grid cell is the one whose image opens the "addPicture" dialog.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.iv_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.sylalio.kdw.fragment.dialog.BottomDialogFragment source = (com.sylalio.kdw.fragment.dialog.BottomDialogFragment)
                page.getChildFragmentManager().findFragmentByTag("addPicture");
        assertNotNull(source);
        ListView options = source.getDialog().findViewById(R.id.list);
        // Option 0 is the camera, as the ACTION_IMAGE_CAPTURE check below confirms.
        options.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output file is the path of the EXTRA_OUTPUT Uri the app passed; missing parent
        // directories are created.
        File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        // A solid blue bitmap of the given size, such as 1200×800, is written as JPEG at quality
        // 90.
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        // The result carries no data intent, so the app must read the photo from the path it
        // chose.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's media provider, as far as Intent's file-Uri migration asks it: scanFile keeps the file's Uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            // Returns the file Uri of the path in arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other provider operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static ReleaseOrderSuccessActivity submit(ReleaseOrderActivity form, Fragment page) throws Exception {
        int before = server.getState().orders.size();
        tap(view(page, R.id.btn_ok));
        // A successful publish finishes the form; the success screen is then followed from it.
        waitFor(form::isFinishing);
        return follow(form, ReleaseOrderSuccessActivity.class);
    }

    static State.Order newestOrder() {
        State.Order last = null;
        // Keeps overwriting last, so the final value is the last order in iteration order, or null
        // if there are none.
        for (State.Order o : server.getState().orders.values()) last = o;
        return last;
    }

}
