// Stand-in for the Zego media recorder of the live-room SDK, which is not served: the channel recorded (the code records the main one).
package com.zego.zegoavkit2.mediarecorder;

public enum ZegoMediaRecordChannelIndex {
    MAIN
}
