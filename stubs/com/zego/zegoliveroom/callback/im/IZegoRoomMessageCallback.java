// Stand-in for the Zego live-room SDK, which is not served: the result of sending a room message.
package com.zego.zegoliveroom.callback.im;

public interface IZegoRoomMessageCallback {
    void onSendRoomMessage(int errorCode, String roomID, long messageID);
}
