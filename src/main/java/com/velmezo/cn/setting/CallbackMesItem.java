/*
 * Feedback message type that only passes its constructor arguments to UgcMesItem and gives Gson a
 * concrete element type.
 */
package com.velmezo.cn.setting;

import com.velmezo.cn.ugc.UgcMesItem;

public class CallbackMesItem extends UgcMesItem {
    public CallbackMesItem(String id, int tpl, String content) {
        super(id, tpl, content);
    }

    public CallbackMesItem(String id, int tpl, String content, String name) {
        super(id, tpl, content, name);
    }
}
