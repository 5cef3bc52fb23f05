/*
 * Handles the result of an audience login. On success it records a login-success event, then plays
 * each stream already in the room whose user has a player item, routing it into the author player
 * view. On failure it passes the error code and the common API parameters to YoumenController.
 */
package com.velmezo.cn.liveroom.audience;

import android.content.Context;

import com.velmezo.cn.liveroom.LiveManager;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class AudienceLoginCallback implements IZegoLoginCompletionCallback {

    private Context mContext;
    private LiveRoomInnerInterface mInnerInterface;

    public AudienceLoginCallback(Context context, LiveRoomInnerInterface innerInterface) {
        mContext = context;
        mInnerInterface = innerInterface;
    }

    @Override
    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
        // Zero is the only success code; any other value, negative included, takes the error
        // branch and plays nothing.
        if (errorCode == 0) {
            YoumenController.getInstance().getYoumenObject().addButton("AudienceLoginSucc").commit(mContext, "PageLiveRoom");
            ZegoLiveRoom zegoLiveRoom = LiveManager.getInstance().getZegoLiveRoom();
            // These are the streams already live when login completes. Streams that start later
            // arrive through AudienceRoomCallback.onStreamUpdated instead.
            for (ZegoStreamInfo streamInfo : zegoStreamInfos) {
                String userID = streamInfo.userID;
                // The lookup is keyed by the stream's userID. A user with no player item is
                // skipped silently, and the stream is not played.
                if (mInnerInterface.getLivePlayerItemByStreamId(userID) != null) {
                    zegoLiveRoom.startPlayingStream(streamInfo.streamID, mInnerInterface.getAuthorPlayer());
                    zegoLiveRoom.setViewMode(1, streamInfo.streamID);
                    mInnerInterface.noticeStreamStart(userID, streamInfo.userName);
                }
            }
        } else {
            YoumenController.getInstance().reportErr(mContext, "audience login fail, statusCode = " + errorCode + " params=" + Utils.getInstance().getApiCommonParams());
        }
    }
}
