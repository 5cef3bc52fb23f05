/*
 * Implements the author's end-join-live result callback, keeping the inner interface it is given.
 * onEndJoinLive takes no action.
 */
package com.velmezo.cn.liveroom.author;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoEndJoinLiveCallback;

public class AuthorEndJoinLiveCallback implements IZegoEndJoinLiveCallback {

    private LiveRoomInnerInterface mInnerInterface;

    public AuthorEndJoinLiveCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }

    @Override
    public void onEndJoinLive(int errorCode, String roomID) {
    }
}
