// Stand-in for the Zego media recorder of the live-room SDK, which is not served: the file format (the code records MP4).
package com.zego.zegoavkit2.mediarecorder;

public enum ZegoMediaRecordFormat {
    MP4
}
