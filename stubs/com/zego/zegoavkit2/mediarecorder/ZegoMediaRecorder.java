// Stand-in for the Zego media recorder of the live-room SDK, which is not served. There is no
// audio or video to capture: startRecord writes, at the path given, an MP4 that holds only its
// file-type box, and while recording reports the elapsed time and the file size every interval
// on the main looper; stopRecord reports the final status and the end of the recording.
package com.zego.zegoavkit2.mediarecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZegoMediaRecorder {

    // An ISO base media file-type box: size 24, "ftyp", brand "isom", version 0x200, compatible
    // brands "isom" and "mp41".
    private static final byte[] FTYP_BOX = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IZegoMediaRecordCallback mCallback;
    private ZegoMediaRecordChannelIndex mChannel;
    private String mPath;
    private long mStartTime;
    private Runnable mStatusTicker;

    public void setZegoMediaRecordCallback(IZegoMediaRecordCallback callback) {
        mCallback = callback;
    }

    /** Returns false when the file cannot be written. */
    public boolean startRecord(ZegoMediaRecordChannelIndex channelIndex, ZegoMediaRecordType recordType,
                               String storagePath, boolean enableStatusCallback, final int interval,
                               ZegoMediaRecordFormat recordFormat, boolean isFragment) {
        mHandler.removeCallbacks(mStatusTicker);
        try (FileOutputStream out = new FileOutputStream(storagePath)) {
            out.write(FTYP_BOX);
        } catch (IOException e) {
            mPath = null;
            return false;
        }
        mChannel = channelIndex;
        mPath = storagePath;
        mStartTime = SystemClock.elapsedRealtime();
        if (enableStatusCallback) {
            mStatusTicker = new Runnable() {
                @Override
                public void run() {
                    reportStatus();
                    mHandler.postDelayed(this, interval);
                }
            };
            mHandler.postDelayed(mStatusTicker, interval);
        }
        return true;
    }

    public void stopRecord(ZegoMediaRecordChannelIndex channelIndex) {
        if (mPath == null || channelIndex != mChannel) {
            return;
        }
        mHandler.removeCallbacks(mStatusTicker);
        reportStatus();
        final ZegoMediaRecordChannelIndex channel = mChannel;
        final String path = mPath;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onMediaRecord(0, channel, path);
                }
            }
        });
        mPath = null;
    }

    private void reportStatus() {
        final ZegoMediaRecordChannelIndex channel = mChannel;
        final String path = mPath;
        final long duration = SystemClock.elapsedRealtime() - mStartTime;
        final long size = new File(path).length();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onRecordStatusUpdate(channel, path, duration, size);
                }
            }
        });
    }
}
