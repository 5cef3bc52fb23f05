/*
 * Receives media-recorder callbacks and passes each record status update (file path, duration,
 * size) to the controller given at construction. The per-channel record notification has an empty
 * body here.
 */
package com.velmezo.cn.liveroom.record;

import com.velmezo.cn.liveroom.LivePlayRecordController;
import com.zego.zegoavkit2.mediarecorder.IZegoMediaRecordCallback;
import com.zego.zegoavkit2.mediarecorder.ZegoMediaRecordChannelIndex;

public class RecordCallback implements IZegoMediaRecordCallback {
    private LivePlayRecordController mLivePlayRecordController;

    public RecordCallback(LivePlayRecordController livePlayRecordController) {
        mLivePlayRecordController = livePlayRecordController;
    }

    @Override
    public void onMediaRecord(
            int channel, ZegoMediaRecordChannelIndex index, String path) {
    }

    @Override
    public void onRecordStatusUpdate(ZegoMediaRecordChannelIndex index, String filePath, long duration, long fileSize) {
        // Relays the three values unchanged, so the controller passed to the constructor must not
        // be null.
        mLivePlayRecordController.updateRecordInfo(filePath, duration, fileSize);
    }
}
