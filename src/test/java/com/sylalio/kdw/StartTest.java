/*
 * Checks what LogoActivity does on the first and a later start. The first start shows a three-page
 * guide and creates the kdw.db database, and the last page's button opens MainActivity with its
 * Index fragment. A later start hides the guide, opens MainActivity after a splash of at least 2.5
 * seconds, and its bottom tabs each show their fragment, except "my", which asks a logged-out user
 * to log in. The second test first builds and finishes one LogoActivity so that the one it checks
 * counts as a later start.
 */
package com.sylalio.kdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.LogoActivity;
import com.sylalio.kdw.activity.MainActivity;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, the first-start guide and the area database. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenMain() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ViewPager pager = logo.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The area database is on disk as soon as the logo screen is set up.
        assertTrue(logo.getDatabasePath("kdw.db").exists());

        pager.setCurrentItem(2);
        // Pages are built lazily after the page change, so the test waits until the last page's
        // button exists.
        waitFor(() -> lastPageButton(pager) != null);
        lastPageButton(pager).performClick();
        MainActivity main = follow(logo, MainActivity.class);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Index"));
    }

    @Test
    public void laterStartOpensMainAfterSplash() throws Exception {
        // This first build uses up the first start, so the guide does not show again.
        Robolectric.buildActivity(LogoActivity.class).setup().get().finish();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(View.GONE, logo.findViewById(R.id.viewpager).getVisibility());
        long start = System.currentTimeMillis();
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        // The next activity may start only after at least 2500 ms of splash.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        MainActivity main = follow(logo, MainActivity.class);

        // each of the six tabs opens; "my" asks a logged-out user to log in first
        int[] tabs = {R.id.rb_rob, R.id.rb_circle, R.id.rb_meet, R.id.rb_message, R.id.rb_index};
        String[] tags = {"Rob", "Circle", "Meet", "Message", "Index"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tab shows the fragment with the matching tag.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping "my" while logged out starts LoginOrRegisterActivity instead of showing a tab.
        assertEquals(LoginOrRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The button shown on the guide's last page only. */
    private static View lastPageButton(ViewPager pager) {
        // ViewPager children are the pages built so far, in no fixed order, so each is searched
        // for a visible btn_ok.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_ok);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }
}
