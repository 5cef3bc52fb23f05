/*
 * Tests the app update flow and push handling against the replacement server. Each update test
 * first sets the server's new version with setNewApp: version, a flag that is 0 in optional and 1
 * in forced tests, title, change lines, and APK bytes or null for a file that cannot be had. It
 * then starts MainActivity through start or startApp and takes the dialog shown from ShadowDialog
 * through waitForDialog. Buttons are clicked through press, or through updateNow when the first
 * events must not run yet. Download progress is collected by a Downloads subscriber on the
 * EventBus. Push tests pass a UMessage to the SDK's click handler through tap and check which
 * activity the resulting intent names.
 */
package com.velmezo.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velmezo.cn.home.AppUpdateManager;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.setting.CallbackAcitivity;
import com.velmezo.cn.ugc.UgcCommentActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/** Issue 12: app update, push-id binding and notification taps. */
public class UpdateAndPushTest extends AppTestBase {

    @Test
    public void optionalUpdateDownloadsInBackgroundThenNextStartAsksToInstall() throws Exception {
        byte[] apk = apk();
        server.setNewApp(2, 0, "v2", new String[]{"更快", "更稳"}, apk);
        MainActivity main = startApp();
        // With null as the earlier dialog, the first showing dialog is taken as the offer.
        AlertDialog offer = waitForDialog(null);
        assertEquals("v2", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ListView changes = offer.getListView();
        assertEquals(2, changes.getAdapter().getCount());
        assertEquals("2. 更稳", ((TextView) changes.getAdapter().getView(1, null, changes)
                .findViewById(R.id.mMainAppinfoChange)).getText().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE); // in the background
        // Waiting also for getAppVersion() to be 2 makes sure the manager has recorded the
        // finished version, not just that bytes reached the disk.
        File done = new File(AppUpdateManager.getInstance().getFileDownloadPath(main));
        waitFor(() -> done.exists() && AppUpdateManager.getInstance().getAppVersion() == 2);
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        // No file with the in-progress name may remain beside the finished one.
        assertFalse(new File(done.getParent(), Utils.APP_DOWNLOADING_NAME).exists());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mMainProgressLayout).getVisibility());
        // Unregisters the first activity's subscribers so that the second start's bus events reach
        // only the new activity.
        releaseBus();

        // the next start goes straight to the install dialog, through the install-permission step
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // offer is passed so that the wait skips the earlier dialog, which may still be the latest
        // one.
        AlertDialog install = waitForDialog(offer);
        press(install, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult permission = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(54, permission.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.intent.getAction());
        // The package URI limits the settings screen to this app's own switch.
        assertEquals("package:com.velmezo.cn", permission.intent.getDataString());
        // refused: the install is asked for again, now without a way out
        shadowOf(again).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        AlertDialog insist = waitForDialog(install);
        assertFalse(shadowOf(insist).isCancelable());
        assertEquals(View.GONE, insist.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void optionalUpdateIsOfferedOnceADayAForcedOneAtEveryStartAndCannotBeDismissed() throws Exception {
        server.setNewApp(2, 0, "v2", new String[]{"更快"}, null);
        ActivityController<MainActivity> first = start();
        AlertDialog offer = waitForDialog(null);
        press(offer, DialogInterface.BUTTON_NEGATIVE); // later
        first.pause().stop().destroy();
        // Clearing the config lets the wait below tell when the second start has fetched its own
        // config.
        GlobalStatus.getInstance().setConfig(null);
        ActivityController<MainActivity> second = start();
        waitFor(() -> GlobalStatus.getInstance().getConfig() != null);
        // Gives a dialog that would follow the config a moment to show before checking that none
        // did.
        settle(200);
        // The latest dialog is still the first offer, so the second start on the same day showed
        // none.
        assertSame(offer, ShadowDialog.getLatestDialog());
        second.pause().stop().destroy();

        // on another day it is offered again
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
        SharedController.getInstance().storeInt(Utils.APP_UPDATE_NOTICE_DAY, otherDay);
        ActivityController<MainActivity> third = start();
        offer = waitForDialog(offer);
        // It is dismissed without a button and kept as offer, so the forced loop's first wait
        // skips it.
        offer.dismiss();
        third.pause().stop().destroy();

        server.setNewApp(3, 1, "v3", new String[]{"必须更新"}, null);
        // Two starts on the same day both show the forced dialog, unlike the once-a-day optional
        // offer.
        for (int i = 0; i < 2; i++) {
            ActivityController<MainActivity> c = start();
            AlertDialog forced = waitForDialog(offer);
            assertFalse(shadowOf(forced).isCancelable());
            // In the forced dialog the positive button is hidden; updateNow uses the negative one
            // to start the download.
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            // On a non-cancelable dialog, back does not dismiss it.
            forced.onBackPressed();
            assertTrue(forced.isShowing());
            // Kept so that the next iteration's wait takes only the new start's dialog.
            offer = forced;
            c.pause().stop().destroy();
        }
    }

    @Test
    public void forcedUpdateShowsProgressAndInstallsWhenDoneAndAFailedDownloadHidesTheOverlay() throws Exception {
        byte[] apk = apk();
        server.setNewApp(2, 1, "v2", new String[]{"必须更新"}, apk);
        // Install permission is granted here, so a finished download leads straight to the install
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Downloads events = new Downloads();
        // Registered before the start so that no download event is missed; the finally block
        // unregisters it even when an assertion fails.
        EventBus.getDefault().register(events);
        try {
            ActivityController<MainActivity> first = start();
            MainActivity main = first.get();
            updateNow(waitForDialog(null));
            View overlay = main.findViewById(R.id.mMainProgressLayout);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            // The install intent starting marks the end of the download.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals("event_newapp_download_succ", events.types.get(events.types.size() - 1));
            assertTrue(events.percents.size() > 2);
            // Percents must rise strictly, for example 10, 40, 100, and the last one must be
            // exactly 100.
            for (int i = 1; i < events.percents.size(); i++)
                assertTrue(events.percents.get(i) > events.percents.get(i - 1));
            assertEquals(100, (int) events.percents.get(events.percents.size() - 1));
            assertEquals(View.INVISIBLE, overlay.getVisibility());
            assertEquals(100, ((ProgressBar) main.findViewById(R.id.mMainDownloadBar)).getProgress());
            assertInstalls(main, apk);
            first.pause().stop().destroy();

            // a version whose file cannot be had: the overlay goes away on the failure
            server.setNewApp(3, 1, "v3", new String[]{"必须更新"}, null);
            // Only types are cleared; the first download's percents stay but are not checked
            // again.
            events.types.clear();
            ActivityController<MainActivity> failing = start();
            AlertDialog v3 = waitForDialog(null);
            updateNow(v3);
            View failOverlay = failing.get().findViewById(R.id.mMainProgressLayout);
            assertEquals(View.VISIBLE, failOverlay.getVisibility());
            // This returns once the overlay leaves VISIBLE, whether it becomes INVISIBLE or GONE.
            waitFor(() -> failOverlay.getVisibility() != View.VISIBLE);
            assertEquals("event_newapp_download_fail", events.types.get(events.types.size() - 1));
            // not taken as downloaded: the next start offers v3 again, not the v2 file to install
            failing.pause().stop().destroy();
            start();
            // The wait skips the earlier v3 dialog, so the title read belongs to the new start's
            // dialog.
            assertEquals("v3", ((TextView) waitForDialog(v3).findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void pushTokenIsBoundToTheUserWhenTheConfigAsks() throws Exception {
        GlobalStatus.mPushId = ""; // register's answer is still queued on the main looper
        GlobalStatus.getInstance().setConfig(null);
        ActivityController<MainActivity> first = start();
        // The config is fetched on other threads, so the main looper is run until it arrives.
        waitFor(() -> GlobalStatus.getInstance().getConfig() != null);
        assertTrue(GlobalStatus.getInstance().getConfig().needBindPush());
        assertFalse(GlobalStatus.mPushId.isEmpty());
        // Lets queued main-thread work run before the activity is torn down.
        settle(300);
        first.pause().stop().destroy();

        // Cleared again so the wait below sees the config the second start fetched.
        GlobalStatus.getInstance().setConfig(null);
        start();
        waitFor(() -> GlobalStatus.getInstance().getConfig() != null);
        assertFalse(GlobalStatus.getInstance().getConfig().needBindPush());
    }

    @Test
    public void coldStartedTapOpensThePushedPageAndBackReturnsToTheMainScreen() throws Exception {
        // Resets state first, so the taps are handled as in a process where only MainApplication
        // ran.
        Application app = newProcess();
        tap(app, "commentpage", "msgId", "7");
        Intent comment = shadowOf(app).getNextStartedActivity();
        assertEquals(UgcCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(7, comment.getIntExtra("id", 0));
        assertEquals("push", comment.getStringExtra("source"));
        UgcCommentActivity page = Robolectric.buildActivity(UgcCommentActivity.class, comment).setup().get();
        // A page opened from a push has no main screen beneath it, so back must start
        // MainActivity.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        tap(app, "roomdetail", "roomid", "5");
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5, room.getIntExtra("roomid", 0));
        assertEquals("push", room.getStringExtra("source"));
        ActivityController<LiveRoomActivity> liveRoom = Robolectric.buildActivity(LiveRoomActivity.class, room).setup();
        LiveRoomActivity live = liveRoom.get();
        live.onBackPressed();
        // Leaving the live room asks for confirmation first; the positive button confirms.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertTrue(live.isFinishing());
        liveRoom.pause().stop().destroy();
    }

    @Test
    public void tapOnFeedbackGoesThereAndAnythingElseOrAMissingExtraToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No extra is given, as the feedback page needs none.
        tap(app, "callback", null, null);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(CallbackAcitivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("push", feedback.getStringExtra("source"));
        // These targets need an id extra; when it is missing, the tap falls back to the main
        // screen.
        String[] toMain = {"roomdetail", "commentpage", "other"};
        for (String custom : toMain) {
            tap(app, custom, null, null);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // custom is the assertion message, so a failure names the case.
            assertEquals(custom, MainActivity.class.getName(), intent.getComponent().getClassName());
            // Android needs NEW_TASK to start an activity from the application context rather than
            // from an activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertEquals("push", intent.getStringExtra("source"));
        }
    }

    // ------------------------------------------------------------------ helpers

    public static class Downloads {
        final List<String> types = new ArrayList<>();
        final List<Integer> percents = new ArrayList<>();

        @Subscribe
        public synchronized void onEvent(MessageEvent event) {
            // Every other bus event is ignored; an event without an Integer extra adds only its
            // type.
            if (!event.mType.startsWith("event_newapp_download")) return;
            types.add(event.mType);
            if (event.mExtra instanceof Integer) percents.add((Integer) event.mExtra);
        }
    }

    private static byte[] apk() {
        byte[] apk = new byte[100 * 1024];
        // The fixed seed gives the same 102400 bytes on each run, so the downloaded file can be
        // compared byte for byte.
        new Random(12).nextBytes(apk);
        return apk;
    }

    /** A start after the first one (no guide). */
    private static ActivityController<MainActivity> start() {
        // Marks the install as not the first, so MainActivity starts no guide and goes straight to
        // its update check.
        SharedController.getInstance().init(RuntimeEnvironment.getApplication());
        SharedController.getInstance().storeBoolean("not_first_install", true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling runs the work the click posted, such as showing the next dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs only the click, so the overlay is seen before any download event arrives. */
    private static void updateNow(AlertDialog forced) {
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Unlike idle, runOneTask runs only the first queued task, leaving download events queued.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
    }

    private static AlertDialog waitForDialog(Dialog before) throws Exception {
        // The dialog must be showing and differ from before, so one left from an earlier step is
        // not taken again; waitFor polls it up to its time limit.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The only test that installs: FileProvider keeps its roots per authority for the whole JVM. */
    private static void assertInstalls(Activity from, byte[] apk) throws Exception {
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.velmezo.cn.fileProvider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path is the provider's root name followed by the directory and file names from
        // Utils.
        assertEquals("/download_external" + Utils.APP_DOWNLOAD_DIR_NAME + Utils.APP_DOWNLOAD_NAME, uri.getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(AppUpdateManager.getInstance().getFileDownloadPath(from)).toPath()));
    }

    /**
     * Calls the SDK's click handler directly, as tapping a notification with that custom action
     * and optional single extra would.
     */
    private static void tap(Application app, String custom, String key, String value) {
        UMessage message = new UMessage();
        message.custom = custom;
        // Without a key, nothing is put in the message's extra map, so the target sees the extra
        // as missing.
        if (key != null) message.extra.put(key, value);
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
    }

    /** The app's state as a process started by a notification tap has it: only MainApplication ran. */
    private static Application newProcess() throws Exception {
        // Nulls each static field whose type is its own class, so the next getInstance builds a
        // new instance.
        for (Class<?> c : new Class<?>[]{Utils.class, SharedController.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Logged out, as no login has run in the new process.
        GlobalStatus.mUserinfo = null;
        GlobalStatus.mLoginStatus = false;
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Runs MainApplication's start-up again to rebuild what a new process would have.
        app.onCreate();
        return app;
    }
}
