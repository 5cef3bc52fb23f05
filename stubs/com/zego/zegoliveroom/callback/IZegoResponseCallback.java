// Stand-in for the Zego live-room SDK, which is not served: the anchor's answer to a join-live request.
package com.zego.zegoliveroom.callback;

public interface IZegoResponseCallback {
    void onResponse(int result, String fromUserID, String fromUserName);
}
