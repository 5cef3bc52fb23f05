/*
 * Checks the first start and a second one. MainActivity starts the guide for a result, and the
 * guide's go button shows only on its second page. Pressing go ends the guide with a result, which
 * is handed back to main by hand. After that the main pager has four pages, and the mine tab
 * selects page 3 and marks its icon activated. The first run must have stored not_first_install,
 * so a new MainActivity started afterwards asks for no guide and builds its pager at once.
 */
package com.velmezo.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velmezo.cn.util.SharedController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstRunShowsGuideThenMainScreenWithFourPagesAndBottomBar() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = first.get();
        ShadowActivity.IntentForResult guideIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(22, guideIntent.requestCode);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent.intent).setup().get();
        View go = guide.findViewById(R.id.mViewPagerGo);
        assertTrue(go.getVisibility() != View.VISIBLE);
        ((ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(23, shadowOf(guide).getResultCode());
        assertTrue(guide.isFinishing());
        // The result is passed with the same code the guide set, as Robolectric does not route it
        // itself.
        shadowOf(main).receiveResult(guideIntent.intent, 23, null);

        ViewPager pager = main.findViewById(R.id.mContentPager);
        assertEquals(4, pager.getAdapter().getCount());
        main.findViewById(R.id.mHmMineLayout).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.mHmMineIcon).isActivated());
        // The mine page's list view appears only later, so the main looper is run until it exists.
        waitFor(() -> main.findViewById(R.id.mMineActListView) != null);

        // a second start goes straight to the main screen
        assertTrue(SharedController.getInstance().getBoolean("not_first_install"));
        // Tearing down the first activity makes the next build behave like a fresh launch that
        // reads only the stored flag.
        first.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivityForResult());
        assertNotNull(((ViewPager) again.findViewById(R.id.mContentPager)).getAdapter());
    }
}
