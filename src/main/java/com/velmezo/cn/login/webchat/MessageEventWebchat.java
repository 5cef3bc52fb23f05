/*
 * MessageEvent subtype, so EventBus subscribers declared on this class receive only these webchat
 * events.
 */
package com.velmezo.cn.login.webchat;

import com.velmezo.cn.util.MessageEvent;

public class MessageEventWebchat extends MessageEvent {
    public MessageEventWebchat(String type, Object obj, Object extraObj) {
        super(type, obj, extraObj);
    }
}
