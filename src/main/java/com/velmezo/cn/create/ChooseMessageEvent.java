/*
 * Carries a book-list result. The int flag is boxed to Integer so that onMessageEvent can cast
 * mExtra back to Integer.
 */
package com.velmezo.cn.create;

import com.velmezo.cn.util.MessageEvent;

public class ChooseMessageEvent extends MessageEvent {
    public ChooseMessageEvent(String type, Object object, int extra, boolean succFlag) {
        super(type, object, Integer.valueOf(extra), succFlag);
    }
}
