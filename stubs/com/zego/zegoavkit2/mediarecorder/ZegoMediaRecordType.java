// Stand-in for the Zego media recorder of the live-room SDK, which is not served: what is recorded (the code records audio and video).
package com.zego.zegoavkit2.mediarecorder;

public enum ZegoMediaRecordType {
    BOTH
}
