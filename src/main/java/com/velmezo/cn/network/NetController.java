package com.velmezo.cn.network;

import android.content.Context;

import com.velmezo.cn.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One OkHttp client for the whole app. Every call is asynchronous: results arrive on OkHttp's
 * threads, in the Callback given, or as EventBus events for the app download.
 */
public class NetController {
    private static NetController mNetController;
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private OkHttpClient mClient;

    private NetController() {
        mClient = new OkHttpClient();
    }

    public static NetController getInstance() {
        if (mNetController == null) {
            mNetController = new NetController();
        }
        return mNetController;
    }

    public void AsynGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Multipart POST of the form fields and one file, sent in part "file" under fileName.
     */
    public void AsynPostFile(String fileName, String filePath, String url, Map<String, String> form, Callback callback) {
        MultipartBody.Builder builder = formBuilder(form);
        builder.addFormDataPart("file", fileName, RequestBody.create(FILE_TYPE, new File(filePath)));
        post(url, builder.build(), callback);
    }

    /**
     * Multipart POST of the form fields and 0..n files, each in a part "pictures" under its name
     * (the map's key), read from its path (the value).
     */
    public void AsynPostFiles(Map<String, String> files, Map<String, String> form, String url, Callback callback) {
        MultipartBody.Builder builder = formBuilder(form);
        for (Map.Entry<String, String> file : files.entrySet()) {
            builder.addFormDataPart("pictures", file.getKey(), RequestBody.create(FILE_TYPE, new File(file.getValue())));
        }
        post(url, builder.build(), callback);
    }

    private MultipartBody.Builder formBuilder(Map<String, String> form) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : form.entrySet()) {
            builder.addFormDataPart(field.getKey(), field.getValue());
        }
        return builder;
    }

    private void post(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Downloads url into dir/tmpName, then renames it to dir/finalName. Posts
     * event_newapp_download_progress with the percent (Integer) in mExtra as it grows,
     * event_newapp_download_succ once renamed, or event_newapp_download_fail with the Exception in
     * mExtra. force (the update's kind) and context are the caller's; what is shown for them is
     * decided where the events are read.
     */
    public void AsynDownloadFile(String url, final String dir, final String tmpName, final String finalName,
                                 int force, Context context) {
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new MessageEvent("event_newapp_download_fail", null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() != 200) {
                        throw new IOException("download http " + response.code());
                    }
                    File folder = new File(dir);
                    folder.mkdirs();
                    File tmpFile = new File(folder, tmpName);
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    EventBus.getDefault().post(new MessageEvent("event_newapp_download_progress", null, percent));
                                }
                            }
                        }
                    }
                    File finalFile = new File(folder, finalName);
                    finalFile.delete();
                    if (!tmpFile.renameTo(finalFile)) {
                        throw new IOException("rename failed: " + finalFile);
                    }
                    EventBus.getDefault().post(new MessageEvent("event_newapp_download_succ", null));
                } catch (Exception e) {
                    EventBus.getDefault().post(new MessageEvent("event_newapp_download_fail", null, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
