/*
 * Passes the audience member's publishing events to the shared LiveRoomInnerInterface. Only two of
 * them act: the first captured video frame and the first captured audio frame, each of which is
 * forwarded to the matching inner-interface method. Publish state, quality, join requests, capture
 * size and mix-stream updates are received with empty bodies.
 */
package com.velmezo.cn.liveroom.audience;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public class AudienceLivePublisherCallback implements IZegoLivePublisherCallback {

    public LiveRoomInnerInterface mInnerInterface;

    public AudienceLivePublisherCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }

    @Override
    public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {

    }

    @Override
    public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
    }

    @Override
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
    }

    @Override
    public void onCaptureVideoSizeChangedTo(int width, int height) {

    }

    /**
     * Capture callbacks arrive on the publishing side, yet they are forwarded to the "received"
     * hooks, so callers get both first-video and first-audio signals from this path.
     */
    @Override
    public void onCaptureVideoFirstFrame() {
        mInnerInterface.onFirstVideoReceived();
    }

    @Override
    public void onCaptureAudioFirstFrame() {
        mInnerInterface.onFirstAudioReceived();
    }

    /**
     * Returning null means no auxiliary audio data is supplied for any requested length.
     */
    @Override
    public AuxData onAuxCallback(int dataLen) {
        return null;
    }

    @Override
    public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo) {

    }
}
