package com.sylalio.kdw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.fragment.OrderDetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Shared set-up of the order jobs from accepting to comments: users, orders through the stand-in, the order detail screen. */
abstract class OrderJobsBase extends AppTestBase {
    static final String PW = "abc123";
    private static int users;

    /** A new user's mobile (the stand-in keeps its users for the whole class). */
    static String mobile() {
        return String.format("139%08d", ++users);
    }

    /** Registers a user; with a name, also completes the business card (name, gender, residence, company). */
    static void user(String mobile, String name) throws Exception {
        registerUser(mobile, PW);
        if (name != null) {
            post("personalInfoUpd", "oauthToken", token(mobile), "realName", name, "gender", "401",
                    "residenceProvince", "5", "residenceCity", "501", "companyName", name + "金融");
        }
    }

    static String token(String mobile) {
        return server.getState().userByMobile(mobile).token;
    }

    /** A house order (301) of the owner in 杭州, published through the stand-in; its id. */
    static int order(String owner, String amount, String period, String... more) throws Exception {
        String[] base = {"oauthToken", token(owner), "type", "301", "province", "5", "city", "501", "amount", amount,
                "period", period, "orderDesc", "经营周转", "anonymousFlag", "0", "isCollateral", "0"};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return new JsonParser().parse(post("addOrder", all)).getAsJsonObject().get("orderId").getAsInt();
    }

    /** Starts the app, logs in through its screens and opens the order from the rob tab. */
    static OrderDetailActivity openOrder(String mobile, int orderId) throws Exception {
        MainActivity main = startApp();
        if (mobile != null) {
            login(main, mobile, PW);
        }
        return open(main, orderId);
    }

    /** Opens the order from the rob tab, as a tap on its card does, and waits for its detail. */
    static OrderDetailActivity open(MainActivity main, int orderId) throws Exception {
        main.findViewById(R.id.rb_rob).performClick();
        idle();
        ListView list = main.getSupportFragmentManager().findFragmentByTag("Rob").getView().findViewById(R.id.list);
        waitFor(() -> position(list, orderId) >= 0);
        int p = position(list, orderId);
        list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, orderId);
        OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
        waitFor(() -> detail(detail).getView().findViewById(R.id.accept_count).isShown()
                && !texts(detail(detail).getView().findViewById(R.id.contacting)).isEmpty());
        return detail;
    }

    /** Waits for the next started activity (of the whole app) that matches, passing over the others. */
    static Intent started(java.util.function.Predicate<Intent> which) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (which.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Intent started(Class<? extends Activity> type) throws Exception {
        return started(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    /** A quote as the acceptOrder call of the form sends it, made for the user through the stand-in. */
    static server.State.Accept accept(String mobile, int orderId, String rebateType, String rebate, String remark)
            throws Exception {
        post("acceptOrder", "oauthToken", token(mobile), "orderId", "" + orderId, "amount", "80", "period", "12",
                "repaymentType", "2501", "loanRatio", "70", "rebateType", rebateType, "rebate", rebate,
                "chargeServiceType", "2999", "chargeService", "", "otherCharge", "0", "isdata", "3701",
                "remark", remark);
        return acceptance(orderId, mobile);
    }

    /** The acceptance of the order by the user. */
    static server.State.Accept acceptance(int orderId, String mobile) {
        int userId = server.getState().userByMobile(mobile).id;
        for (server.State.Accept a : server.getState().accepts.values()) {
            if (a.orderId == orderId && a.acceptorId == userId) return a;
        }
        return null;
    }


    private static int position(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) return i;
        }
        return -1;
    }

    /** The visible texts of the list's rows (headers and footers left out), one string per row. */
    static java.util.List<String> rows(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static OrderDetailFragment detail(OrderDetailActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderDetailFragment) return (OrderDetailFragment) f;
        }
        throw new AssertionError("no detail page");
    }

    /** The detail page's view with the given id (head or bottom bar). */
    static View on(OrderDetailActivity a, int id) {
        return detail(a).getView().findViewById(id);
    }

    /** Runs the trigger, which makes the detail load the order again, and waits for the condition after that load. */
    static void reload(int orderId, Runnable trigger, java.util.concurrent.Callable<Boolean> until) throws Exception {
        int before = server.getState().orders.get(orderId).viewNum;
        trigger.run();
        waitFor(() -> server.getState().orders.get(orderId).viewNum > before && until.call());
    }

    /** The dialog fragment shown under the tag by the fragment (child manager) or activity. */
    static Dialog dialog(Object host, String tag) throws Exception {
        idle();
        Fragment f = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager().findFragmentByTag(tag)
                : ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null || !f.isAdded()) throw new AssertionError("no dialog " + tag);
        return ((DialogFragment) f).getDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts one of the given type for a result, and returns that request
     * (requests for other activities before it are passed over).
     */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type)
            throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T build(Intent intent, Class<T> type) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
