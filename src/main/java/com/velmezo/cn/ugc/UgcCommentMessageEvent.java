/*
 * EventBus payload type for comment events, keyed by a string with a value and optional code.
 */
package com.velmezo.cn.ugc;

import com.velmezo.cn.util.MessageEvent;

public class UgcCommentMessageEvent extends MessageEvent {
    public UgcCommentMessageEvent(String key, Object value, int code) {
        super(key, value, code);
    }

    public UgcCommentMessageEvent(String key, Object value) {
        super(key, value);
    }
}
