/*
 * Drives the find-peers screens end to end against the test server held by AppTestBase. Seeded
 * users with business cards are listed in SearchIndustryActivity, narrowed through the
 * ExpandTabView drop-down filters, and found by keyword through UserSearchActivity and
 * UserSearchResultActivity, whose search history is checked as it grows, reorders, filters and
 * clears. Every test first calls makeUsers, which seeds the server only once, then reaches the
 * list through the home grid with openPeers. The helpers read rows straight from the list adapters
 * and idle the main looper after clicks, so popups, history rows and started activities are in
 * place before the next step.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.SearchIndustryActivity;
import com.sylalio.kdw.activity.UserSearchActivity;
import com.sylalio.kdw.activity.UserSearchResultActivity;
import com.sylalio.kdw.view.expandView.ExpandTabView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Finding people: peers by filter and by keyword. */
public class PeopleSearchTest extends AppTestBase {

    /** The registered users with a card, narrowed by company type, city and business; a tap opens the card. */
    @Test
    public void findPeersByFilters() throws Exception {
        makeUsers();
        Fragment peers = openPeers(startApp());
        assertEquals(names("王五", "李四", "张三"), rows(peers)); // newest first; the user without a card is not listed

        // Tab 0 is the company-type filter; of the three card users, only 张三 has this type.
        filter(peers, 0, "小额贷款公司");
        assertEquals(names("张三"), rows(peers));
        // Resets the company type, so the city filter below is checked on its own.
        filter(peers, 0, "全部行业");
        // Hangzhou keeps the two cards with province 5 and city 501, 王五 and 张三, still newest
        // first.
        filterCity(peers, "浙江省", "杭州市");
        assertEquals(names("王五", "张三"), rows(peers));
        // Filters combine: the business choice narrows the city result further to 张三.
        filter(peers, 2, "信用贷款");
        assertEquals(names("张三"), rows(peers));
        // No card has this business, so the list is hidden and the empty-state text is shown.
        filter(peers, 2, "车辆质押");
        assertTrue(texts(peers.getView()).contains("暂时还没有记录哦"));
        // Resetting business leaves the Hangzhou filter in place, so the list is 王五, 张三 and
        // position 1 below is 张三, mobile 13800002001.
        filter(peers, 2, "全部业务");

        ListView list = peers.getView().findViewById(R.id.list);
        int id = server.getState().userByMobile("13800002001").id;
        // The item click is fed a freshly built row view for position 1, which is all the list's
        // click handler needs here.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        BusinessCardActivity card = follow(peers.getActivity(), BusinessCardActivity.class);
        assertEquals(id, card.getIntent().getIntExtra("userId", -1));
        // The company name shows only after the card screen has loaded the user's data from the
        // server.
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("甲贷款公司"));
    }

    /** A keyword finds names and companies, joins the history (newest first); history taps, clear, empty keyword. */
    @Test
    public void keywordSearchWithHistory() throws Exception {
        makeUsers();
        Fragment peers = openPeers(startApp());
        UserSearchActivity search = openSearch(peers);

        // "银行" matches 李四 through the company name 乙银行分公司, not a person's name; this search uses
        // the keyboard's search key.
        Fragment result = search(search, "银行", true);
        assertEquals(names("李四"), rows(result));
        // "张" matches 张三 by name; this search uses the search icon instead of the keyboard.
        result = search(search, "张", false);
        assertEquals(names("张三"), rows(result));
        assertEquals(names("张"), history(search)); // the rows shown start with the text typed
        // An empty field shows the whole history, newest first.
        setText(search, "");
        assertEquals(names("张", "银行"), history(search));

        // a tap on a history row searches it again and moves it to the front
        ListView list = search.findViewById(R.id.list_search_history);
        // Row 1 of the history is "银行", the older entry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        result = resultOf(search);
        // The result screen shows the searched keyword in its own search field.
        assertEquals("银行", ((android.widget.TextView) result.getView().findViewById(R.id.auto_tv_serch)).getText().toString());
        assertEquals(names("李四"), rows(result));
        setText(search, "");
        // Searching "银行" again moved it in front of "张" instead of adding it twice.
        assertEquals(names("银行", "张"), history(search));

        // the history survives the screen and is filtered by what is typed
        search = openSearch(peers);
        assertEquals(names("银行", "张"), history(search));
        setText(search, "张");
        assertEquals(names("张"), history(search));

        // "clear" empties it; an empty keyword searches nothing
        setText(search, "");
        ListView historyList = search.findViewById(R.id.list_search_history);
        ListAdapter adapter = historyList.getAdapter();
        // The adapter here is still the header and footer wrapper, so its last position is the
        // "clear" footer, not a history row.
        adapter.getView(adapter.getCount() - 1, null, historyList).performClick();
        assertEquals(0, history(search).size());
        // Once the history is empty, the footer is removed too.
        assertEquals(0, historyList.getFooterViewsCount());
        // With an empty field the search icon starts no result screen and records nothing.
        search.findViewById(R.id.search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(0, history(search).size());
    }

    /** The keyword search carries the filter search's choices: it search keeps the chosen city. */
    @Test
    public void keywordSearchKeepsPeerFilters() throws Exception {
        makeUsers();
        Fragment peers = openPeers(startApp());
        // "公司" appears in all three company names, so without a filter every card user is found.
        assertEquals(names("王五", "李四", "张三"), rows(search(openSearch(peers), "公司", true)));
        filterCity(peers, "浙江省", "杭州市");
        // After choosing Hangzhou on the peer list, the same keyword finds only the two Hangzhou
        // users.
        assertEquals(names("王五", "张三"), rows(search(openSearch(peers), "公司", true)));
    }

    // ---- helpers ----

    /** Three users with business cards (two in Hangzhou, one in Guangzhou) and one without. */
    private static void makeUsers() throws Exception {
        // Returns early when the first user already exists, so repeated calls never register the
        // same mobiles twice.
        if (server.getState().userByMobile("13800002001") != null) {
            return;
        }
        card("13800002001", "张三", "甲贷款公司", "502", "5", "501", "601,603");
        card("13800002002", "李四", "乙银行分公司", "501", "7", "701", "602");
        card("13800002003", "王五", "丙担保公司", "503", "5", "501", "601");
        registerUser("13800002004", "abc123");
    }

    private static void card(String mobile, String name, String company, String type, String province, String city,
                             String business) throws Exception {
        // A card needs a registered user first; its token from the server state then authorises
        // the profile update.
        registerUser(mobile, "abc123");
        String answer = post("personalInfoUpd", "oauthToken", server.getState().userByMobile(mobile).token,
                "realName", name, "gender", "400", "companyName", company, "companyType", type,
                "residenceProvince", province, "residenceCity", city, "majorBusiness", business);
        // The answer counts as successful only when its JSON carries ret "0"; the answer itself is
        // the failure message.
        assertTrue(answer, answer.contains("\"ret\":\"0\""));
    }

    private static List<String> names(String... names) {
        // List equality compares elements in order, so these fixed lists can be compared with the
        // ArrayLists built by rows and history.
        return java.util.Arrays.asList(names);
    }

    /** From the home grid's "find peers" cell to its loaded list. */
    private static Fragment openPeers(MainActivity main) throws Exception {
        GridView grid = main.findViewById(R.id.gv_tab_index);
        // Cell 3 of the home grid is the find-peers cell, so the grid must have laid out more than
        // three children first.
        waitFor(() -> grid.getChildCount() > 3);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        SearchIndustryActivity screen = follow(main, SearchIndustryActivity.class);
        Fragment peers = screen.getSupportFragmentManager().findFragmentByTag("SearchIndustry");
        waitLoaded(peers);
        return peers;
    }

    private static void waitLoaded(Fragment list) throws Exception {
        // A list counts as loaded once its view exists and the progress view is no longer shown;
        // each filter change reloads through this state.
        waitFor(() -> list.getView() != null && !list.getView().findViewById(R.id.progress).isShown());
    }

    /** The names the list shows, top down. */
    private static List<String> rows(Fragment list) {
        ListView lv = list.getView().findViewById(R.id.list);
        ListAdapter a = lv.getAdapter();
        // Unwrapping the header and footer adapter makes positions count data rows only.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> names = new ArrayList<>();
        // When list_ptr_frame is hidden (the empty state), no rows are read, so an old adapter's
        // rows are not counted.
        for (int i = 0; a != null && list.getView().findViewById(R.id.list_ptr_frame).isShown() && i < a.getCount(); i++) {
            names.add(((android.widget.TextView) a.getView(i, null, lv).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void filter(Fragment peers, int tab, String option) throws Exception {
        // The first child of the open filter panel is that filter's option list.
        ListView options = (ListView) openFilter(peers, tab).getChildAt(0);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            // texts() separates a view's strings with "|", so this matches a row whose first
            // string is exactly the option, not merely one starting with it.
            if (texts(row).startsWith(option + "|")) {
                row.performClick();
                waitLoaded(peers);
                return;
            }
        }
        // An option that is not offered fails the test by name, instead of leaving the filter
        // unchanged.
        throw new AssertionError("no filter option " + option);
    }

    private static void filterCity(Fragment peers, String province, String city) throws Exception {
        ViewGroup panel = openFilter(peers, 1);
        for (String name : new String[] {province, city}) {
            // The province is picked from the parent list, then the city from the child list,
            // which the province click fills.
            ListView list = panel.findViewById(name.equals(province) ? R.id.list_city_parent : R.id.list_city_child);
            View hit = null;
            for (int i = 0; i < list.getAdapter().getCount() && hit == null; i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).startsWith(name + "|")) {
                    hit = row;
                }
            }
            assertNotNull("no city row " + name, hit);
            hit.performClick();
            // Idling after each click lets the child list fill before the city is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitLoaded(peers);
    }

    /** Opens a filter tab; its panel in the drop-down. */
    private static ViewGroup openFilter(Fragment peers, int tab) throws Exception {
        ExpandTabView tabs = peers.getView().findViewById(R.id.ex_tab_view);
        // The tab view is disabled while a load runs, so clicking before it is enabled again could
        // be lost.
        waitFor(tabs::isEnabled);
        // Tab buttons sit at even child indices, so tab n is child 2n.
        tabs.getChildAt(tab * 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The popup holds one panel per tab; only the tab just opened is visible.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ViewGroup) content.getChildAt(i);
            }
        }
        throw new AssertionError("no filter panel open");
    }

    private static UserSearchActivity openSearch(Fragment peers) throws Exception {
        peers.getView().findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return follow(peers.getActivity(), UserSearchActivity.class);
    }

    private static void setText(UserSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.auto_tv_serch)).setText(text);
        // Idling lets the text watchers' posted work run, so the history list matches the new text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a keyword and searches, by the keyboard's search key or the search icon; the loaded result screen. */
    private static Fragment search(UserSearchActivity search, String keyword, boolean imeKey) throws Exception {
        setText(search, keyword);
        if (imeKey) {
            ((EditText) search.findViewById(R.id.auto_tv_serch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            search.findViewById(R.id.search).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return resultOf(search);
    }

    private static Fragment resultOf(UserSearchActivity search) throws Exception {
        // Idling first lets the search click start the result screen before follow() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        UserSearchResultActivity screen = follow(search, UserSearchResultActivity.class);
        // The result screen holds its list in the fragment tagged "SearchIndustryResult", which
        // rows() reads like the peer list.
        Fragment result = screen.getSupportFragmentManager().findFragmentByTag("SearchIndustryResult");
        waitLoaded(result);
        return result;
    }

    /** The history rows shown (without the "clear" footer). */
    private static List<String> history(UserSearchActivity search) {
        ListView list = search.findViewById(R.id.list_search_history);
        ListAdapter a = list.getAdapter();
        // Unwrapping drops the "clear" footer, so only history entries are counted.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // A history row's strings are joined without the separator, giving the keyword as
            // typed.
            rows.add(texts(a.getView(i, null, list)).replace("|", ""));
        }
        return rows;
    }
}
