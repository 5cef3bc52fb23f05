/*
 * EventBus event for the feedback screen, carrying a type string, a payload and a
 * replace-or-append flag.
 */
package com.velmezo.cn.setting;

import com.velmezo.cn.util.MessageEvent;

public class CallbackMessageEvent extends MessageEvent {
    public CallbackMessageEvent(String type, Object object, int addDataFlag) {
        super(type, object, addDataFlag);
    }
}
