// Stand-in for the Zego live-room SDK, which is not served: the result of ending a join-live session (the code implements it; nothing calls it here).
package com.zego.zegoliveroom.callback;

public interface IZegoEndJoinLiveCallback {
    void onEndJoinLive(int errorCode, String roomID);
}
