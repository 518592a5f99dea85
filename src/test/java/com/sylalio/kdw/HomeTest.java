package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.sylalio.kdw.activity.ContactsActivity;
import com.sylalio.kdw.activity.CreditServicesActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.fragment.TabCircleFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;



/** Home jobs: dashboard, banner pages, credit services, contacts. */
public class HomeTest extends AppTestBase {

    @Before
    public void reset() {
        server.getState().banners.clear();
    }

    /** The figures come from the stand-in; a pull reloads them and the banners added meanwhile. */
    @Test
    public void dashboardShowsPlatformFiguresAndRefreshes() throws Exception {
        MainActivity main = startApp();
        int users = server.getState().users.size();
        waitFor(() -> text(main, R.id.tv_all_register_user).equals(String.valueOf(users)));
        int orders = Integer.parseInt(text(main, R.id.tv_all_rebate));
        Thread.sleep(1000); // the (empty) banner list is answered too
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_default).getVisibility());

        registerUser("13800001001", "abc123");
        post("addOrder", "oauthToken", token("13800001001"), "type", "301", "province", "1", "city", "101",
                "amount", "30.5");
        server.getState().addBanner("http://127.0.0.1/b1.png", "http://127.0.0.1/promo1", 0, "一");
        server.getState().addBanner("http://127.0.0.1/b2.png", "http://127.0.0.1/promo2?a=1", 1, "二");

        pullToRefresh(main.findViewById(R.id.list_ptr_frame),
                () -> text(main, R.id.tv_all_register_user).equals(String.valueOf(users + 1))
                        && main.findViewById(R.id.banner_default).getVisibility() == View.GONE);
        assertEquals(String.valueOf(orders + 1), text(main, R.id.tv_all_rebate));
        assertTrue(Double.parseDouble(text(main, R.id.tv_all_deal_money)) >= 30);
        assertEquals("万元", text(main, R.id.tv_all_deal_money_unit));
    }

    /** A banner opens its page by GET with the mobile; an isParam banner asks a logged-out user to log in. */
    @Test
    public void bannerTapOpensItsPage() throws Exception {
        registerUser("13800001002", "abc123");
        server.getState().addBanner("http://127.0.0.1/b1.png", "http://127.0.0.1/promo1", 0, "一");
        server.getState().addBanner("http://127.0.0.1/b2.png", "http://127.0.0.1/promo2?a=1", 1, "二");
        MainActivity main = startApp();
        ViewPager pager = main.findViewById(R.id.slide_show_viewpager);
        waitFor(() -> pager.getAdapter() != null);

        // logged out: the second banner needs the login, so the login screen opens instead
        tapBanner(pager, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());

        login(main, "13800001002", "abc123");
        // the once-per-install promo dialog, still open: its image opens the invitation page with the mobile
        promoDialog(main).getDialog().findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "apiAccount/recommendFriend?mobile=13800001002", loadedUrl(main));
        tapBanner(pager, 0);
        assertEquals("http://127.0.0.1/promo1?mobile=13800001002", loadedUrl(main));
        tapBanner(pager, 1);
        assertEquals("http://127.0.0.1/promo2?a=1&mobile=13800001002", loadedUrl(main));
    }

    /** The promo dialog shows once per install; logged out its image asks for the login. The default banner's page. */
    @Test
    public void promoDialogOnceAndDefaultBanner() throws Exception {
        MainActivity main = startApp();
        waitFor(() -> promoDialog(main) != null);
        promoDialog(main).getDialog().findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginOrRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(promoDialog(main));

        main.findViewById(R.id.banner_default).performClick();
        assertTrue(loadedUrl(main).startsWith("http://mp.weixin.qq.com/s?"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tv_all_deal_money_unit).length() > 0); // bound, where the dialog would show
        assertNull(promoDialog(again));
    }

    /** The four service rows filter the circle tab by type 1604 and their sub-type; evaluations open web pages. */
    @Test
    public void creditServicesOpenFilteredCirclesAndEvaluations() throws Exception {
        publishPosts();
        MainActivity main = startApp();

        int[] rows = {R.id.line_xin, R.id.line_la, R.id.line_investigation, R.id.line_service};
        String[] shown = {"信用卡帖", "POS机帖", "", ""};
        for (int i = 0; i < rows.length; i++) {
            TabCircleFragment circle = openCircleFrom(main, openGridCell(main, 0, CreditServicesActivity.class), rows[i]);
            assertEquals("供应服务", ((TextView) circle.getView().findViewById(R.id.title)).getText().toString());
            String posts = texts(circle.getView());
            for (String post : new String[] {"信用卡帖", "POS机帖", "招聘帖", "求助帖"}) {
                assertEquals(post, post.equals(shown[i]), posts.contains(post));
            }
            assertEquals(shown[i].isEmpty(), posts.contains("暂时还没有记录哦"));
        }

        CreditServicesActivity credit = openGridCell(main, 0, CreditServicesActivity.class);
        int[] evaluations = {R.id.line_house, R.id.line_car, R.id.line_credit};
        String[] urls = {"http://m.fang.com/fangjia/sh/", "http://m.taoche.com/pinggu/", "http://www.qichacha.com/"};
        String[] titles = {"房产评估", "车辆评估", "企业信用"};
        for (int i = 0; i < evaluations.length; i++) {
            credit.findViewById(evaluations[i]).performClick();
            WebviewActivity web = follow(credit, WebviewActivity.class);
            assertEquals(urls[i], web.getIntent().getStringExtra("url"));
            assertFalse(web.getIntent().hasExtra("isPost")); // posted, as the page takes it
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.title)).getText().toString());
        }
    }

    /** Each contacts row filters the circle tab by its type. */
    @Test
    public void contactsRowsOpenFilteredCircles() throws Exception {
        publishPosts();
        MainActivity main = startApp();

        int[] rows = {R.id.line_recruit, R.id.line_help, R.id.line_supply};
        String[] titles = {"职位招聘", "需求求助", "供应服务"};
        String[][] shown = {{"招聘帖"}, {"求助帖"}, {"信用卡帖", "POS机帖"}};
        for (int i = 0; i < rows.length; i++) {
            TabCircleFragment circle = openCircleFrom(main, openGridCell(main, 2, ContactsActivity.class), rows[i]);
            assertEquals(titles[i], ((TextView) circle.getView().findViewById(R.id.title)).getText().toString());
            String posts = texts(circle.getView());
            int count = 0;
            for (String post : new String[] {"信用卡帖", "POS机帖", "招聘帖", "求助帖"}) {
                count += posts.contains(post) ? 1 : 0;
            }
            assertEquals(shown[i].length, count);
            for (String post : shown[i]) {
                assertTrue(post, posts.contains(post));
            }
        }
    }

    // ---- helpers ----

    private static String token(String mobile) {
        return server.getState().userByMobile(mobile).token;
    }

    /** A user with a card publishes posts of four kinds (type, sub-type). */
    private static void publishPosts() throws Exception {
        if (server.getState().userByMobile("13800001009") != null) {
            return;
        }
        registerUser("13800001009", "abc123");
        String t = token("13800001009");
        post("personalInfoUpd", "oauthToken", t, "realName", "发帖人", "gender", "400", "companyName", "某公司", "companyType", "502",
                "residenceProvince", "1", "residenceCity", "101", "majorBusiness", "601", "companyPosition", "1");
        post("publishCircle", "oauthToken", t, "type", "1604", "subclassType", "2800", "comment", "信用卡帖");
        post("publishCircle", "oauthToken", t, "type", "1604", "subclassType", "2801", "comment", "POS机帖");
        post("publishCircle", "oauthToken", t, "type", "1603", "comment", "招聘帖");
        post("publishCircle", "oauthToken", t, "type", "1605", "comment", "求助帖");
    }

    /** Goes to the home tab, taps a cell of its grid and builds the screen it opens. */
    private static <T extends Activity> T openGridCell(MainActivity main, int cell, Class<T> type) throws Exception {
        main.findViewById(R.id.rb_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.gv_tab_index);
        waitFor(() -> grid.getChildCount() > cell);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        return follow(main, type);
    }

    /** Taps a row that reopens MainActivity (single top) on the circle tab; returns the loaded tab. */
    private static TabCircleFragment openCircleFrom(MainActivity main, Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onNewIntent", ClassParameter.from(Intent.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        TabCircleFragment circle = (TabCircleFragment) main.getSupportFragmentManager().findFragmentByTag("Circle");
        waitFor(() -> circle.isVisible() && circle.getView().findViewById(R.id.title).isEnabled()
                && !circle.getView().findViewById(R.id.progress).isShown());
        return circle;
    }

    /** The home tab's promo dialog, or null. */
    private static android.support.v4.app.DialogFragment promoDialog(MainActivity main) {
        return (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Index")
                .getChildFragmentManager().findFragmentByTag("guideView");
    }

    /** Taps the banner page showing the given banner (pages repeat the banners in order). */
    private static void tapBanner(ViewPager pager, int banner) throws Exception {
        int page = pager.getCurrentItem() - pager.getCurrentItem() % 4 + banner;
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) pager.getAdapter().instantiateItem(pager, page)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL the web page screen the main screen opened last loads by GET. */
    private static String loadedUrl(MainActivity main) {
        WebviewActivity web = follow(main, WebviewActivity.class);
        return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
