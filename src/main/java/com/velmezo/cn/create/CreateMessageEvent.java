/*
 * EventBus message type posted by the create-meet network callbacks.
 */
package com.velmezo.cn.create;

import com.velmezo.cn.util.MessageEvent;

public class CreateMessageEvent extends MessageEvent {
    public CreateMessageEvent(String type, Object obj) {
        super(type, obj);
    }
}
