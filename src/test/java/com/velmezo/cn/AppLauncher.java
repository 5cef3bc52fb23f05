/*
 * Launches the app from its package's launch intent under Robolectric, with the API server from
 * AppTestBase. If MainActivity asked for the guide, the guide is walked through first. The
 * launcher then visits the home screen and each bottom tab. For every screen, show renders the
 * decor view, printTexts prints the texts on screen, and a PNG goes into target/. Between steps,
 * settle runs the main looper so that network answers can reach the views before they are drawn.
 */
package com.velmezo.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part only. Runs the replacement API server on this machine, then
 * starts the app as Android would (MainApplication, then the launcher activity through its intent),
 * prints what each screen shows and saves a PNG of it under target/.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                main().getPackageManager().getLaunchIntentForPackage("com.velmezo.cn")).setup().get();
        // This is null when MainActivity started nothing for a result; the flow then goes straight
        // to the main screen.
        ShadowActivity.IntentForResult guideIntent = shadowOf(main).getNextStartedActivityForResult();
        if (guideIntent != null) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent.intent).setup().get();
            show("guide-1", guide);
            ((ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(1);
            show("guide-2", guide);
            guide.findViewById(R.id.mViewPagerGo).performClick();
            // Robolectric does not deliver the guide's result on its own, so it is handed to main
            // with the code the guide set, letting MainActivity go on as after a real guide.
            shadowOf(main).receiveResult(guideIntent.intent, shadowOf(guide).getResultCode(), null);
        }
        settle(3000);
        show("main-home", main);
        // tabs and names are parallel arrays: index i clicks tabs[i] and saves the screen as
        // names[i].png.
        int[] tabs = {R.id.mHmUgcLayout, R.id.mHmMesLayout, R.id.mHmMineLayout};
        String[] names = {"main-posts", "main-messages", "main-mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle(2000);
            show(names[i], main);
        }
    }

    private static android.content.Context main() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out,
        // which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) { // a pager scrolls as it is drawn: let it finish first
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        File file = new File("target", name + ".png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private static void printTexts(View view) {
        // Views that are hidden themselves, sit under a hidden parent, or lie wholly off screen
        // return here before their children are visited. Pager pages that are not in view
        // therefore print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
