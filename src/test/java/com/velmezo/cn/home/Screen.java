package com.velmezo.cn.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.SharedController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** What the Home and Mine tests do on the app's screens, as a user would. */
public final class Screen {
    private Screen() {
    }

    /** Rows of an XRecyclerView, its header and footer left out. */
    public static int items(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    /** The row holding a text view (id 0: the row itself) with this text, scrolled into view; or null. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lets the list lay out its rows
            View child = list.getLayoutManager().findViewByPosition(p);
            View v = child == null || textId == 0 ? child : child.findViewById(textId);
            if (v instanceof TextView && text(v).contains(text)) return child;
        }
        return null;
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started (for this request code; -1: plain start) is of this type; answers its roomid. */
    public static int started(Activity from, Class<?> type, int requestCode) {
        Intent intent;
        if (requestCode < 0) {
            intent = shadowOf(from).getNextStartedActivity();
        } else {
            ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            assertEquals(requestCode, r.requestCode);
            intent = r.intent;
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("roomid", 0);
    }

    /**
     * The user answers the permission dialog the app opened (for this request code), as Android
     * delivers it: the pending request is closed first.
     */
    public static void answerPermissions(Activity activity, int requestCode, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, results);
    }

    /** Stores a logged-in user for a uid the server knows, as the login pages do. */
    public static void signIn(int uid, String name, String icon, int sex) {
        SharedController.getInstance().init(RuntimeEnvironment.getApplication());
        Userinfo user = new Userinfo(name, icon, "wx", uid, "13800000000");
        user.setSex(sex);
        user.store();
    }

    /** A finger pulled down from the top of the list. */
    public static void pullDown(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
