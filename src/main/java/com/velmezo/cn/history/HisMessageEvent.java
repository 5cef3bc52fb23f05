/*
 * A MessageEvent subtype, so subscribers that take HisMessageEvent receive only history results.
 */
package com.velmezo.cn.history;

import com.velmezo.cn.util.MessageEvent;

public class HisMessageEvent extends MessageEvent {


    public HisMessageEvent(String type, Object object) {
        super(type, object);
    }
}
