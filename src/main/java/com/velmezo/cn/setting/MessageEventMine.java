package com.velmezo.cn.setting;

import com.velmezo.cn.util.MessageEvent;

/**
 * Profile event posted by the upload and update-profile callbacks and read by ProfileActivity:
 * the type, a payload (the file URL or a code) and an extra.
 */
public class MessageEventMine extends MessageEvent {
    public MessageEventMine(String type, Object object, Object extra) {
        super(type, object, extra);
    }
}
