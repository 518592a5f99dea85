/*
 * Exercises order browsing and owner actions against an in-process server whose State the tests
 * read and change directly. Orders are seeded through the server's addOrder endpoint, then the app
 * is started and driven through the rob tab's list, the detail page, the edit form and the My
 * Orders screen. Each test checks both the views and the server records. List and detail loads
 * finish later, so results are polled with waitFor rather than asserted at once. Helpers at the
 * bottom find list ids, open filter panels and check which detail actions are visible.
 */
package com.sylalio.kdw;

import static com.sylalio.kdw.OrderPublishTest.list;
import static com.sylalio.kdw.OrderPublishTest.robTab;
import static com.sylalio.kdw.OrderPublishTest.rows;
import static com.sylalio.kdw.OrderPublishTest.tap;
import static com.sylalio.kdw.OrderPublishTest.type;
import static com.sylalio.kdw.OrderPublishTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.MyOrderActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.fragment.OrderDetailFragment;
import com.sylalio.kdw.fragment.TabOrderRob;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.RadioDialogFragment;
import com.sylalio.kdw.util.ImageUtils;
import com.sylalio.kdw.view.expandView.CityExpandView;
import com.sylalio.kdw.view.expandView.ExpandTabView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.State;

/** Browsing, viewing and managing orders: browse and filter, detail, edit, republish, cancel, delete, my orders, share. */
public class OrderBrowseTest extends AppTestBase {

    @Test
    public void browseFilterRefreshAndLoadMore() throws Exception {
        // three sellers, as one may publish only five orders a day
        String[] sellers = {seller("13700000001"), seller("13700000011"), seller("13700000021")};
        List<Integer> ids = new ArrayList<>();
        // Each row is {type, province, city}. Rows repeat every four orders, so orders 1, 5 and 9
        // all come from row 1.
        String[][] kinds = {{"301", "5", "501"}, {"302", "5", "501"}, {"303", "1", "103"}, {"302", "1", "104"}};
        for (int i = 0; i < 12; i++) {
            String[] k = kinds[i % 4];
            // sellers[i / 4] gives orders 0–3 to the first seller, 4–7 to the second and 8–11 to
            // the third. The amounts run from 10 to 21.
            ids.add(addOrder(sellers[i / 4], k[0], k[1], k[2], String.valueOf(10 + i), "单子" + i));
        }
        String b = sellers[2];
        // Order 5 belongs to sellers[1], which owns orders 4–7, so the owner cancels it. It
        // becomes the only cancelled order, which the status filter below relies on.
        post("cancelOrder", "oauthToken", sellers[1], "orderId", ids.get(5) + "", "cancelDesc", "", "cancelCode", "1503");
        // Setting a price directly in State makes order 9 the only row that the tab 0 filter at
        // the end should keep.
        server.getState().orders.get(ids.get(9)).price = 20;

        MainActivity main = startApp();
        TabOrderRob rob = robTab(main);
        // The first page holds ten of the twelve orders, with the highest id first, so order 11 is
        // at row 0.
        waitFor(() -> rows(rob) == 10);
        assertEquals((long) ids.get(11), list(rob).getAdapter().getItemId(0));
        // The footer is the adapter's last view. Tapping it loads the next page, which adds the
        // remaining two orders, cancelled one included.
        tap(footer(list(rob)));
        waitFor(() -> rows(rob) == 12);
        tap(footer(list(rob)));
        assertEquals(12, rows(rob)); // a short page ends the paging

        // The third seller has already published orders 8–11, so this is its fifth order, still
        // within the daily limit.
        int newer = addOrder(b, "305", "8", "801", "7", "新单");
        // Refreshing reloads only the first page. The count drops back from 12 to 10, with the new
        // order on top.
        pullToRefresh(rob.getView().findViewById(R.id.list_ptr_frame),
                () -> rows(rob) == 10 && list(rob).getAdapter().getItemId(0) == newer);

        filter(rob, 0, "价格单");
        assertRows(rob, ids.get(9));
        // Filters combine, so tab 0 is reset to "all" before the status filter is tried on its
        // own.
        filter(rob, 0, "全部单子");
        filter(rob, 1, "已撤单");
        assertRows(rob, ids.get(5));
        filter(rob, 1, "全部状态");
        filterCity(rob, "浙江省", "杭州市");
        filter(rob, 3, "车辆质押");
        // City and type together keep only orders built from kinds row 1. Orders 0, 4 and 8 share
        // the city but not the type; order 3 shares the type but not the city.
        assertRows(rob, ids.get(1), ids.get(5), ids.get(9));
        filter(rob, 1, "发起中");
        // Adding the "in progress" status to the still-active city and type filters drops
        // cancelled order 5.
        assertRows(rob, ids.get(1), ids.get(9));
    }

    @Test
    public void detailShowsWhatTheViewersRoleAllows() throws Exception {
        String b = seller("13700000002");
        // The extra pairs add area, market price and two pictures, which the detail page must
        // show.
        int id = addOrder(b, "301", "6", "601", "88", "南京的房子", "collateralArea", "120", "marketPrice", "300",
                "isCollateral", "0", "pic1", jpegBase64(), "pic2", jpegBase64());
        // The viewer is registered but not logged in until later, so the first visit is anonymous.
        registerUser("13700000003", "abc123");
        MainActivity main = startApp();
        TabOrderRob rob = robTab(main);
        OrderDetailActivity detail = openDetail(main, rob, id);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("房产抵押") && shown.contains("88") && shown.contains("南京市"));
        assertTrue(shown, shown.contains("订单号KD") && shown.contains("资产状况(房产、车辆)") && shown.contains("面积：120")
                && shown.contains("南京的房子"));
        // Two uploaded pictures give two items in the picture list.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) view(detailPage(detail), R.id.pictures)).getAdapter().getItemCount());
        assertActions(detail, R.id.accept_order);
        tap(view(detailPage(detail), R.id.accept_order)); // logged out: accepting asks to log in first
        assertEquals(com.sylalio.kdw.activity.LoginOrRegisterActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Closes the anonymous detail so the next openDetail follows the one started after login.
        detail.finish();

        login(main, "13700000003", "abc123");
        detail = openDetail(main, robTab(main), id);
        // A logged-in non-owner still gets only the accept action.
        assertActions(detail, R.id.accept_order);
        // Each of the two detail openings counted one view on the server.
        assertEquals(2, server.getState().orders.get(id).viewNum);
    }

    @Test
    public void ownerEditsCancelsAndDeletesAndShares() throws Exception {
        registerUser("13700000004", "abc123");
        MainActivity main = startApp();
        login(main, "13700000004", "abc123");
        String me = server.getState().userByMobile("13700000004").token;
        // The order is added with the logged-in user's token, so the detail is seen by its owner.
        int id = addOrder(me, "304", "7", "701", "50", "广州垫资", "isBankApproved", "1", "isCompanyApproved", "0",
                "pic1", jpegBase64(), "pic2", jpegBase64());
        TabOrderRob rob = robTab(main);
        OrderDetailActivity detail = openDetail(main, rob, id);
        Fragment page = detailPage(detail);
        // The owner gets edit and delete but not accept.
        assertActions(detail, R.id.line_edit, R.id.line_delete);

        // share
        tap(detail.findViewById(R.id.iv_share));
        // The share board is a plain AlertDialog. Its link carries the order id.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        String shared = texts(board.getWindow().getDecorView());
        assertTrue(shared, shared.contains("分享到") && shared.contains("过桥垫资") && shared.contains("广州市")
                && shared.contains("http://we.app.example/order/oneOrder?id=" + id));
        board.dismiss();

        // edit: the form opens filled, a change and a removed picture are saved
        tap(view(page, R.id.line_edit));
        // Robolectric only records the started activity, so the form is built by hand from the
        // recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        ReleaseOrderActivity form = Robolectric.buildActivity(ReleaseOrderActivity.class, request.intent).setup().get();
        // The form fills itself after loading the order, so the test waits for the old amount
        // before typing.
        waitFor(() -> ((EditText) form.findViewById(R.id.amount)).getText().toString().equals("50"));
        assertEquals("过桥垫资", ((android.widget.TextView) form.findViewById(R.id.type)).getText().toString());
        // In edit mode the type is locked, unlike the republish form below.
        assertFalse(form.findViewById(R.id.type).isEnabled());
        assertEquals("广东省–广州市", ((android.widget.TextView) form.findViewById(R.id.city)).getText().toString());
        type(form, R.id.amount, "65");
        Fragment second = OrderPublishTest.toSecondPage(form);
        assertEquals("广州垫资", ((EditText) view(second, R.id.order_desc)).getText().toString());
        assertEquals("是", ((android.widget.TextView) view(second, R.id.is_bank_approved)).getText().toString());
        android.widget.GridView grid = (android.widget.GridView) view(second, R.id.pictures);
        // Two saved pictures give three cells in the grid.
        assertEquals(3, grid.getAdapter().getCount());
        // Removing cell 0 leaves one picture, which the server check below expects.
        tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del));
        tap(view(second, R.id.btn_ok));
        waitFor(form::isFinishing);
        assertEquals("修改成功", toast());
        State.Order o = server.getState().orders.get(id);
        assertEquals("65", o.f.get("amount"));
        assertEquals(1, o.pics.size());
        // The untouched approval flag is saved unchanged.
        assertEquals("1", o.f.get("isBankApproved"));
        // The form's result is handed back to the detail by hand, which makes the detail and the
        // rob list reload with amount 65.
        shadowOf(detail).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("65"));
        waitFor(() -> ((ReceiveOrderItem) listItem(rob, 0)).getAmount() == 65);

        // cancel: "其他" needs text
        Fragment page2 = detailPage(detail);
        tap(view(page2, R.id.line_delete));
        // The cancel reasons are a radio list. Option 4 is the "other" entry, which needs typed
        // text.
        RadioDialogFragment reasons = (RadioDialogFragment) page2.getChildFragmentManager().findFragmentByTag("RadioDialog");
        ListView options = reasons.getDialog().findViewById(R.id.list);
        View other = options.getAdapter().getView(4, null, options);
        tap(other.findViewById(R.id.parent));
        // Without text the cancel is refused with a toast, and the order keeps status 101.
        tap(reasons.getDialog().findViewById(R.id.btn_ok));
        assertEquals("请填写撤销原因", toast());
        assertEquals(101, o.status);
        other = options.getAdapter().getView(4, null, options);
        ((EditText) other.findViewById(R.id.et_text)).setText("利率太高");
        tap(reasons.getDialog().findViewById(R.id.btn_ok));
        // Once the typed reason is accepted, the server moves the order to status 105 and stores
        // the text.
        waitFor(() -> o.status == 105);
        assertEquals("利率太高", o.cancelVal);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("利率太高"));
        assertEquals(105, ((ReceiveOrderItem) listItem(rob, 0)).getStatus());
        // A cancelled order offers only the delete row, whose label changes to "删除".
        assertActions(detail, R.id.line_delete);
        assertEquals("删除", ((android.widget.TextView) view(page2, R.id.delete)).getText().toString());

        // delete: it leaves the lists and the detail closes
        tap(view(page2, R.id.line_delete));
        AlertSelectDialogFragment confirm = (AlertSelectDialogFragment) page2.getChildFragmentManager().findFragmentByTag("DeleteDialog");
        tap(confirm.getDialog().findViewById(R.id.btn_ok));
        waitFor(detail::isFinishing);
        // Deleting marks the order with status 104 on the server rather than removing it from
        // State.
        assertEquals(104, o.status);
        assertFalse(ids(rob).contains(id));
        // The trailing comma keeps an id such as 1 from matching 12 in the JSON text.
        assertFalse(post("mySupplyOrder", "oauthToken", me, "page", "1", "pageNum", "10", "previousId", "-1")
                .contains("\"orderId\":" + id + ","));
    }

    @Test
    public void republishACompletedOrderOpensAnEmptyForm() throws Exception {
        registerUser("13700000005", "abc123");
        MainActivity main = startApp();
        login(main, "13700000005", "abc123");
        int id = addOrder(server.getState().userByMobile("13700000005").token, "303", "3", "301", "40", "上海信用贷");
        // Status 103 is set directly in State to reach the state that offers republish.
        server.getState().orders.get(id).status = 103;
        OrderDetailActivity detail = openDetail(main, robTab(main), id);
        // This order shows only the republish action.
        assertActions(detail, R.id.line_republish);
        tap(view(detailPage(detail), R.id.line_republish));
        // Republishing opens the publish form empty, with the type still editable.
        ReleaseOrderActivity form = follow(detail, ReleaseOrderActivity.class);
        assertEquals("", ((android.widget.TextView) form.findViewById(R.id.type)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.amount)).getText().toString());
        assertTrue(form.findViewById(R.id.type).isEnabled());
    }

    @Test
    public void myOrdersListOnlyTheUsersOwn() throws Exception {
        String other = seller("13700000006");
        registerUser("13700000007", "abc123");
        MainActivity main = startApp();
        login(main, "13700000007", "abc123");
        String me = server.getState().userByMobile("13700000007").token;
        int mine1 = addOrder(me, "301", "1", "101", "10", "我的一");
        int mine2 = addOrder(me, "302", "2", "201", "20", "我的二");
        int theirs1 = addOrder(other, "303", "4", "401", "30", "别人的一");
        int theirs2 = addOrder(other, "304", "4", "402", "40", "别人的二");
        addOrder(other, "305", "4", "403", "50", "别人的三");
        // Only the first two of the other seller's three orders get an accept record by this user.
        // The third one must not show up.
        for (int orderId : new int[] {theirs1, theirs2}) {
            State.Accept a = new State.Accept();
            // The 900000 offset gives each accept record an id of its own, one per order.
            a.id = 900000 + orderId;
            a.orderId = orderId;
            a.acceptorId = server.getState().userByMobile("13700000007").id;
            a.createTime = System.currentTimeMillis();
            a.f = new java.util.HashMap<>();
            server.getState().accepts.put(a.id, a);
        }
        TabOrderRob rob = robTab(main);
        // The left title button opens My Orders.
        tap(rob.getView().findViewById(R.id.tv_left));
        MyOrderActivity my = follow(main, MyOrderActivity.class);
        Fragment accepted = my.getSupportFragmentManager().findFragmentByTag("MyOrderReceive");
        // The accepted tab lists exactly the two accepted orders.
        waitFor(() -> rows(accepted) == 2);
        assertEquals(set(theirs1, theirs2), ids(accepted));
        // Switching to the published tab shows only the user's own two orders.
        tap(my.findViewById(R.id.rb_order_release));
        Fragment published = my.getSupportFragmentManager().findFragmentByTag("MyOrderRelease");
        waitFor(() -> rows(published) == 2);
        assertEquals(set(mine1, mine2), ids(published));
    }

    // ---- helpers ----

    /** Registers a user who publishes orders through the stand-in; their token. */
    static String seller(String mobile) throws Exception {
        // Each seller uses the same password; the token is read back from State for later posts.
        registerUser(mobile, "abc123");
        return server.getState().userByMobile(mobile).token;
    }

    /** Adds an order through the stand-in's addOrder with a full first page; its id. */
    static int addOrder(String token, String type, String province, String city, String amount, String desc,
                        String... extra) throws Exception {
        // These fixed pairs fill every field the endpoint needs, so callers pass only the fields a
        // test varies.
        List<String> f = new ArrayList<>(java.util.Arrays.asList("oauthToken", token, "type", type, "province", province,
                "city", city, "amount", amount, "period", "12", "notifyMeFlag", "0", "notifyUserIds", "",
                "identity", "1201", "age", "1002", "gender", "401", "marriage", "1402", "asset", "1101,1102",
                "socialSecurity", "1", "providentFund", "0", "hasOverdue", "0", "cashFlow", "3", "debtDetail", "",
                "loanPurpose", "-1", "repaymentSource", "-1", "orderDesc", desc, "anonymousFlag", "0"));
        // Extra pairs are appended after the defaults.
        f.addAll(java.util.Arrays.asList(extra));
        JSONObject answer = new JSONObject(post("addOrder", f.toArray(new String[0])));
        // Any ret other than "0" fails the test, with the whole reply as the message.
        assertEquals(answer.toString(), "0", answer.getString("ret"));
        return answer.getInt("orderId");
    }

    /**
     * Draws a 40×30 bitmap, writes it as a JPEG temp file and encodes it with the app's own
     * ImageUtils. Picture fields therefore carry the app's format.
     */
    static String jpegBase64() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return ImageUtils.encodeThumbnailBase64(file.getPath());
    }

    /**
     * Waits until the id is in the list, clicks its row and idles the main looper so the start of
     * the activity is recorded. It then follows into the detail and waits for the order number
     * label, which shows the detail has loaded.
     */
    static OrderDetailActivity openDetail(MainActivity main, TabOrderRob rob, int id) throws Exception {
        waitFor(() -> ids(rob).contains(id));
        ListView list = list(rob);
        int pos = new ArrayList<>(idList(rob)).indexOf(id);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, id);
        shadowOf(Looper.getMainLooper()).idle();
        OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("订单号"));
        return detail;
    }

    /**
     * Returns the first OrderDetailFragment among the activity's fragments and fails if none is
     * attached.
     */
    static Fragment detailPage(OrderDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderDetailFragment) return f;
        }
        throw new AssertionError("no detail page");
    }

    /** Only the given ones of the role-dependent actions are visible. */
    static void assertActions(OrderDetailActivity detail, int... visible) {
        Set<Integer> want = new HashSet<>();
        for (int v : visible) want.add(v);
        Fragment page = detailPage(detail);
        for (int id : new int[] {R.id.accept_order, R.id.line_edit, R.id.line_delete, R.id.line_republish, R.id.line_my_accept}) {
            assertEquals(page.getResources().getResourceEntryName(id), want.contains(id), shown(view(page, id)));
        }
    }

    /**
     * Walks up through every ancestor, because a VISIBLE view inside a GONE or INVISIBLE container
     * is still hidden.
     */
    private static boolean shown(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * The footer is the adapter's last view, one past the order rows.
     */
    static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    static Object listItem(Fragment listFragment, int pos) {
        return list(listFragment).getAdapter().getItem(pos);
    }

    /**
     * Reads ids for the first rows(...) positions only, so the footer is left out.
     */
    static List<Integer> idList(Fragment listFragment) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rows(listFragment); i++) out.add((int) list(listFragment).getAdapter().getItemId(i));
        return out;
    }

    static Set<Integer> ids(Fragment listFragment) {
        return new HashSet<>(idList(listFragment));
    }

    static Set<Integer> set(Integer... ids) {
        return new HashSet<>(java.util.Arrays.asList(ids));
    }

    private static void assertRows(TabOrderRob rob, Integer... expected) throws Exception {
        // Polls until the list holds exactly these ids, in any order.
        waitFor(() -> set(expected).equals(ids(rob)));
    }

    /** Opens filter tab i of the rob list and picks the option with the given label. */
    private static void filter(TabOrderRob rob, int tab, String option) throws Exception {
        ViewGroup panel = openFilter(rob, tab);
        ListView options = (ListView) panel.getChildAt(0);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            // Row texts are joined with "|", so matching the label plus "|" keeps a label from
            // matching a longer one that starts with it.
            if (texts(row).startsWith(option + "|")) {
                tap(row);
                waitForLoaded(rob);
                return;
            }
        }
        throw new AssertionError("no filter option " + option);
    }

    /**
     * Picks the province in the parent list first, then the city in the child list, and waits for
     * one reload after both.
     */
    private static void filterCity(TabOrderRob rob, String province, String city) throws Exception {
        CityExpandView panel = (CityExpandView) openFilter(rob, 2);
        for (String name : new String[] {province, city}) {
            ListView list = panel.findViewById(name.equals(province) ? R.id.list_city_parent : R.id.list_city_child);
            View hit = null;
            for (int i = 0; i < list.getAdapter().getCount() && hit == null; i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).startsWith(name + "|")) hit = row;
            }
            assertNotNull("no city row " + name, hit);
            tap(hit);
        }
        waitForLoaded(rob);
    }

    /**
     * Waits until the tab bar is enabled. Tab n is child 2n of the bar.
     */
    private static ViewGroup openFilter(TabOrderRob rob, int tab) throws Exception {
        ExpandTabView tabs = rob.getView().findViewById(R.id.ex_tab_view);
        waitFor(tabs::isEnabled);
        tap(tabs.getChildAt(tab * 2));
        // The popup holds one panel per tab, and only the panel for the tapped tab is visible.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) return (ViewGroup) content.getChildAt(i);
        }
        throw new AssertionError("no filter panel open");
    }

    /**
     * The right title button is enabled again once a list load has finished.
     */
    private static void waitForLoaded(TabOrderRob rob) throws Exception {
        waitFor(() -> rob.getView().findViewById(R.id.tv_right).isEnabled());
    }
}
