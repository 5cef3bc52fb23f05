/*
 * Forwards the author's publisher events to LiveRoomInnerInterface. An incoming join-live request
 * is passed on with its sequence number and sender so it can be answered later. The first captured
 * video frame and audio frame each trigger the matching inner-interface hook. The other publisher
 * events are received with empty bodies.
 */
package com.velmezo.cn.liveroom.author;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public class AuthorLivePublisherCallback implements IZegoLivePublisherCallback {

    public LiveRoomInnerInterface mInnerInterface;

    public AuthorLivePublisherCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }


    @Override
    public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
    }

    @Override
    public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
        // The seq value is handed on unchanged, because the request is answered later by that
        // sequence number.
        mInnerInterface.noticeAudienceJoinRequest(seq, fromUserID, fromUserName);
    }

    @Override
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
    }

    @Override
    public void onCaptureVideoSizeChangedTo(int width, int height) {
    }

    @Override
    public void onCaptureVideoFirstFrame() {
        mInnerInterface.onFirstVideoReceived();
    }

    @Override
    public void onCaptureAudioFirstFrame() {
        mInnerInterface.onFirstAudioReceived();
    }

    @Override
    public AuxData onAuxCallback(int dataLen) {
        // A null return supplies no auxiliary data for any requested length.
        return null;
    }

    @Override
    public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo) {
    }
}
