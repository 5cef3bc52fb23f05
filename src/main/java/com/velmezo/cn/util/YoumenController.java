/*
 * Sends Umeng analytics through MobclickAgent from one lazily created instance. A caller takes a
 * fresh YoumenObject or YoumenMapErr, chains add calls into that builder's own HashMap, and then
 * calls commit or reportMapErr. Those pass the whole map with an event id to onEvent or
 * onEventObject. reportErr hands an exception or a text straight to reportError and needs no
 * builder.
 */
package com.velmezo.cn.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics through Umeng's MobclickAgent. getYoumenObject builds one page event (button, type,
 * value, source or any key), getYoumenMapErr one error event; reportErr sends an error.
 */
public class YoumenController {
    private static YoumenController mYoumenController;

    private YoumenController() {
    }

    public static YoumenController getInstance() {
        // The instance is created on the first call, and every later call returns that same one.
        if (mYoumenController == null) {
            mYoumenController = new YoumenController();
        }
        return mYoumenController;
    }

    /**
     * Each call returns a new builder, so attributes from one event never carry into the next.
     */
    public YoumenObject getYoumenObject() {
        return new YoumenObject();
    }

    public YoumenMapErr getYoumenMapErr() {
        return new YoumenMapErr();
    }

    public void reportErr(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    public void reportErr(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    /**
     * One event's attributes, sent by commit under the page's event id.
     */
    public static class YoumenObject {
        /**
         * A later add with the same key replaces the earlier value: addType("a").addType("b")
         * sends type=b.
         */
        private final Map<String, String> mMap = new HashMap<>();

        public YoumenObject add(String key, String value) {
            mMap.put(key, value);
            return this;
        }

        public YoumenObject addButton(String button) {
            return add("button", button);
        }

        public YoumenObject addType(String type) {
            return add("type", type);
        }

        public YoumenObject addValue(String value) {
            return add("value", value);
        }

        public YoumenObject addSource(String source) {
            return add("source", source);
        }

        /**
         * The map is not cleared here, so committing again resends every attribute added so far,
         * including newer ones.
         */
        public void commit(Context context, String eventId) {
            MobclickAgent.onEvent(context, eventId, mMap);
        }
    }

    /**
     * One error event's attributes (texts or numbers), sent by reportMapErr.
     */
    public static class YoumenMapErr {
        /**
         * Values are typed Object so that text and int attributes can share the one map passed to
         * onEventObject.
         */
        private final Map<String, Object> mMap = new HashMap<>();

        public YoumenMapErr add(String key, String value) {
            mMap.put(key, value);
            return this;
        }

        public YoumenMapErr add(String key, int value) {
            mMap.put(key, value);
            return this;
        }

        public void reportMapErr(Context context, String eventId) {
            MobclickAgent.onEventObject(context, eventId, mMap);
        }
    }
}
