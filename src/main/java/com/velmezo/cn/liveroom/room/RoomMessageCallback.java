/*
 * Receives the SDK's result for each sent room message and ignores it; the stored
 * LiveRoomInnerInterface is never called.
 */
package com.velmezo.cn.liveroom.room;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;

public class RoomMessageCallback implements IZegoRoomMessageCallback {
    public LiveRoomInnerInterface mInnerInterface;

    public RoomMessageCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }

    @Override
    public void onSendRoomMessage(int errorCode, String roomID, long messageID) {

    }
}
