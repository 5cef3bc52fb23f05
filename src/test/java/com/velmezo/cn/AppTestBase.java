package com.velmezo.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velmezo.cn.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the replacement API server of stubs/, started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        Utils.API_BASE = server.getBaseUrl();
    }

    @After
    public void releaseBus() {
        EventBus bus = EventBus.getDefault(); // no page of a test listens on in the next
        for (Object s : new ArrayList<>(ReflectionHelpers.<Map<Object, ?>>getField(bus, "typesBySubscriber").keySet()))
            bus.unregister(s);
        bus.removeAllStickyEvents();
        // a main-thread delivery still queued would be dropped by the looper's reset, and the bus
        // would then send none again in this JVM: let it run (its subscribers are gone)
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the app as the launcher does: MainActivity, through the guide on a fresh install. */
    protected MainActivity startApp() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velmezo.cn", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        if (guide != null && GuideActivity.class.getName().equals(guide.intent.getComponent().getClassName())) {
            GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide.intent).setup().get();
            ((ViewPager) g.findViewById(R.id.mViewPager)).setCurrentItem(1);
            g.findViewById(R.id.mViewPagerGo).performClick();
            shadowOf(main).receiveResult(guide.intent, shadowOf(g).getResultCode(), null);
        }
        return main;
    }

    /** The next activity the given one started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Built as a slow phone does: held between create and start until ready holds (an answer came). */
    protected static <T extends Activity> ActivityController<T> held(Class<T> type, Intent intent, Predicate<T> ready) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
        waitFor(() -> ready.test(c.get()));
        return c.start().postCreate(null).resume().visible();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
