package com.velmezo.cn.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import apiserver.ApiServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Plain HTTP calls to the replacement server, as another phone (or the user's other device) makes
 * them, to set up what the app then shows. who is "cuid=..." (a device's temporary user) or
 * "uid=...".
 */
public class OtherPhone {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final String mBase, mWho;

    public OtherPhone(ApiServer server, String who) {
        mBase = server.getBaseUrl();
        mWho = who;
    }

    public JsonObject call(String segment, String query) throws IOException {
        return send(new Request.Builder().url(mBase + segment + "?" + mWho + "&" + query).build());
    }

    /** A meet booked for stime (ms) through launch create; answers its roomid. */
    public int meet(long stime, int maxUserNum, String theme) throws IOException {
        JsonObject o = call("launch", "action=create&max_user_num=" + maxUserNum + "&theme=" + theme
                + "&note=n&bkid=0&bookname=book&bookauthor=a&stime=" + stime);
        if (o.get("code").getAsInt() != 0) throw new AssertionError("create failed: " + o);
        return o.get("id").getAsInt();
    }

    public void handle(int roomid, int operate) throws IOException {
        call("meet", "action=meethandle&roomid=" + roomid + "&operate=" + operate);
    }

    /** Uploads a file as the profile page does; answers its URL on the server. */
    public String upload(byte[] data) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "usericon.png", RequestBody.create(MediaType.get("image/png"), data)).build();
        return send(new Request.Builder().url(mBase + "meet?" + mWho + "&action=uploadfile").post(body).build())
                .get("fileurl").getAsString();
    }

    /** A WeChat login with this code; answers the user's uid. */
    public static int wxUser(ApiServer server, String code) throws IOException {
        return new OtherPhone(server, "cuid=" + code).call("mine", "action=wxlogin&code=" + code).get("uid").getAsInt();
    }

    private static JsonObject send(Request request) throws IOException {
        return JsonParser.parseString(HTTP.newCall(request).execute().body().string()).getAsJsonObject();
    }
}
