/*
 * Rule-page event type that forwards its type, payload and optional flag or count unchanged to
 * MessageEvent.
 */
package com.velmezo.cn.setting;

import com.velmezo.cn.util.MessageEvent;

public class RuleMessageEvent extends MessageEvent {
    public RuleMessageEvent(String type, Object object, int countOrFlag) {
        super(type, object, countOrFlag);
    }

    public RuleMessageEvent(String type, Object object){
        super(type, object);
    }
}
