/*
 * Receives playback events for an audience member, and only one of them acts: an end-join-live
 * command from the room makes the shared LiveRoomInnerInterface disconnect this viewer from the
 * author.
 */
package com.velmezo.cn.liveroom.audience;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public class AudienceLivePlayerCallback implements IZegoLivePlayerCallback {

    /**
     * Only onRecvEndJoinLiveCommand reads this field; the state, quality, invite and video-size
     * events arrive here but are not acted on.
     */
    private LiveRoomInnerInterface mInnerInterface;

    public AudienceLivePlayerCallback(LiveRoomInnerInterface innerInterface) {
        this.mInnerInterface = innerInterface;
    }

    @Override
    public void onPlayStateUpdate(int stateCode, String streamID) {

    }

    @Override
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {

    }

    @Override
    public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

    }

    @Override
    public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
        //收到结束连麦指令时断开连麦
        mInnerInterface.disconnectToAuthor();
    }

    @Override
    public void onVideoSizeChangedTo(String streamID, int width, int height) {

    }
}
