/*
 * Gson target for the update reply's config; needBindPush() is true when needBindPush is 0,
 * including when the field is absent.
 */
package com.velmezo.cn.home;

public class Config {
    private int uid;
    private final int NEED_BIND_PUSH = 0;
    private int needBindPush;
    private int videoConfig;

    public int getUid() {
        return uid;
    }

    public boolean needBindPush() {
        return needBindPush == NEED_BIND_PUSH;
    }
}
