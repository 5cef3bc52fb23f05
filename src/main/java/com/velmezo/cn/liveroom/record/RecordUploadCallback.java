/*
 * Turns the HTTP reply to a recording upload into an event-bus message. A transport failure or an
 * unsuccessful body posts an upload-failed event. A body that parses with code 0 posts
 * upload-succeeded, carrying the returned file name.
 */
package com.velmezo.cn.liveroom.record;

import android.util.Log;

import com.google.gson.Gson;
import com.velmezo.cn.liveroom.LiveMessageEvent;
import com.velmezo.cn.util.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class RecordUploadCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Log.i("xiangshuyan", "RecordUploadCallback onFailure = " + e.getMessage());
        // The failure payload is the exception's localized message, which a Throwable may leave
        // null.
        EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_FAIL, e.getLocalizedMessage()));
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        ResponseBody responseBody = res.body();
        Gson gson = new Gson();
        // The body is read into a string once so it can be both logged and parsed, because an
        // OkHttp response body can be consumed only once.
        String resStr = responseBody.string();
        Log.i("xiangshuyan", "RecordUploadCallback resStr = " + resStr);
        UploadRecordResult uploadResult = Utils.getInstance().fromJsonOrNull(gson, resStr, UploadRecordResult.class);
        // Code 0 posts success; any other code, or an answer that is not a result (an error page,
        // an empty body), posts the failure with the raw body.
        if (uploadResult != null && uploadResult.getCode() == 0) {

            String fileName = uploadResult.getFileName();
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_SUCC, fileName));


        } else {
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_FAIL, resStr));
        }
    }
}
