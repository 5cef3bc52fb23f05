// Stand-in for the Zego media player of the live-room SDK, which is not served. There is no
// decoder or output here: start reports, on the main looper, the start and at once the end of
// play (so repeat mode has nothing to repeat), and durations are 0.
package com.zego.zegoavkit2;

import android.os.Handler;
import android.os.Looper;

public class ZegoMediaPlayer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIndex;
    private IZegoMediaPlayerCallback mCallback;
    private IZegoMediaPlayerWithIndexCallback mIndexCallback;

    public void init(int type) {
        init(type, 0);
    }

    public void init(int type, int index) {
        mIndex = index;
    }

    public void uninit() {
        stop();
    }

    public void setCallback(IZegoMediaPlayerCallback callback) {
        mCallback = callback;
    }

    public void setEventWithIndexCallback(IZegoMediaPlayerWithIndexCallback callback) {
        mIndexCallback = callback;
    }

    public void setView(Object view) {
        // Nothing is drawn.
    }

    public void enableRepeatMode(boolean enable) {
        // Play ends at once, so there is nothing to repeat.
    }

    public void setProcessInterval(long interval) {
        // Play ends at once, so no interval passes.
    }

    public void start(String path, boolean repeat) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onPlayStart();
                    mCallback.onPlayEnd();
                }
                if (mIndexCallback != null) {
                    mIndexCallback.onPlayStart(mIndex);
                    mIndexCallback.onPlayEnd(mIndex);
                }
            }
        });
    }

    /** Drops the events of a start not yet reported. */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void pause() {
        // Play has ended; there is nothing to pause.
    }

    public void resume() {
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentDuration() {
        return 0;
    }
}
