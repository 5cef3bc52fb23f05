// Stand-in for the Zego media player of the live-room SDK, which is not served: player events,
// each with the index the player was initialised with.
package com.zego.zegoavkit2;

import android.graphics.Bitmap;

public interface IZegoMediaPlayerWithIndexCallback {
    void onPlayStart(int playerIndex);

    void onPlayPause(int playerIndex);

    void onPlayStop(int playerIndex);

    void onPlayResume(int playerIndex);

    void onPlayError(int errorCode, int playerIndex);

    void onVideoBegin(int playerIndex);

    void onAudioBegin(int playerIndex);

    void onPlayEnd(int playerIndex);

    void onBufferBegin(int playerIndex);

    void onBufferEnd(int playerIndex);

    void onSeekComplete(int errorCode, long millisecond, int playerIndex);

    void onSnapshot(Bitmap bitmap, int playerIndex);

    void onLoadComplete(int playerIndex);

    void onProcessInterval(long timestamp, int playerIndex);
}
