// Stand-in for the Zego live-room SDK, which is not served: the answer to ZegoLiveRoom.initSDK.
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
