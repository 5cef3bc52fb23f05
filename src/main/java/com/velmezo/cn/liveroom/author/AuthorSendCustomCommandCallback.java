/*
 * Receives the result of sending a custom command from the author, keeping the inner interface it
 * is given. onSendCustomCommand takes no action on the error code.
 */
package com.velmezo.cn.liveroom.author;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;

public class AuthorSendCustomCommandCallback implements IZegoCustomCommandCallback {

    private LiveRoomInnerInterface mInnerInterface;

    public AuthorSendCustomCommandCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }

    @Override
    public void onSendCustomCommand(int errorCode, String roomId) {

    }
}
