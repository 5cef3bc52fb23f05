/*
 * Carries a type key and optional payload from network callbacks to UgcCreate via EventBus.
 */
package com.velmezo.cn.ugc;

import com.velmezo.cn.util.MessageEvent;

public class UgcCreateMessageEvent extends MessageEvent {

    public UgcCreateMessageEvent(String title, Object object) {
        super(title,object);
    }
}
