// Stand-in for the Umeng analytics SDK, whose served build reaches outside hosts once initialised:
// events and errors are only written to the log, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "page collection " + mode);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "event " + eventId + " " + map);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "event " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "error " + error);
    }

    public static void reportError(Context context, Throwable e) {
        Log.e(TAG, "error", e);
    }
}
