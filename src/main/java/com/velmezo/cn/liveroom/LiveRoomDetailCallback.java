/*
 * Handles the answer to a room-detail request on OkHttp's background thread and passes its parts
 * on as events on the default EventBus. A network failure is reported through YoumenController and
 * posted as a net-error event. An answer with code 0 is parsed again as a JSON tree. Each section
 * present among detail, config, author, visitUsers, discussUsers and reviewUsers is converted and
 * posted in that order, and the init-finished event comes last.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomDetailCallback implements Callback {
    private Context mContext;

    public LiveRoomDetailCallback(Context context){
        mContext = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        YoumenController.getInstance().reportErr(mContext, e);

        EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_NET_ERR, null));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        Gson gson = new Gson();
        // A response body can be read only once, so it is kept as a string and parsed twice: first
        // for the code, then as a tree.
        String body = responseBody.string();
        BaseApiResult rsp = Utils.getInstance().fromJsonOrNull(gson, body, BaseApiResult.class);
        Utils utils = Utils.getInstance();
        // An answer that is not an API result (an error page, an empty body) counts as a failure.
        // Other codes post no events, not even init_finish.
        if(rsp == null){
            // Going through onFailure gives a malformed answer the same error report and net-error
            // event as a network failure, with the HTTP status in the message.
            onFailure(call, new IOException("roomdetail answered " + response.code()));
        } else if(rsp.getCode() == 0){
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            JsonObject detail = utils.getJsonObject(jsonObject,"detail");
            // Each section is optional: a missing one posts no event, and the init-finished event
            // still follows.
            if(detail != null){
                LiveRoomDetail liveRoomDetail = gson.fromJson(detail.toString(), LiveRoomDetail.class);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_ROOMDETAIL, liveRoomDetail));
            }

            JsonObject config = utils.getJsonObject(jsonObject, "config");
            if(config != null){
                LiveRoomConfig liveRoomConfig = gson.fromJson(config.toString(), LiveRoomConfig.class);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CONFIG_FINISH, liveRoomConfig));
            }

            JsonObject author = utils.getJsonObject(jsonObject, "author");
            if(author != null){
                // The author is parsed as a discussion item, so its speaking, lianmai and count
                // fields keep their defaults unless the JSON has fields of those names.
                LivePlayDiscussUserItem userItem = gson.fromJson(author.toString(), LivePlayDiscussUserItem.class);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_AUTHOR_FINISH, userItem));
            }

            JsonArray jsonArray = utils.getJsonArray(jsonObject, "visitUsers");
            if(jsonArray != null) {
                // The anonymous TypeToken subclass keeps the element type that erasure would drop,
                // so Gson builds Userinfo objects rather than generic maps.
                Type listType = new TypeToken<ArrayList<Userinfo>>(){}.getType();
                ArrayList<Userinfo> visitUsers = gson.fromJson(jsonArray.toString(), listType);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISIT_USERS_FINISH, visitUsers));
            }

            jsonArray = utils.getJsonArray(jsonObject, "discussUsers");
            if(jsonArray != null) {
                Type listType = new TypeToken<ArrayList<LivePlayDiscussUserItem>>(){}.getType();
                ArrayList<LivePlayDiscussUserItem> discussUsers = gson.fromJson(jsonArray.toString(), listType);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_DISCUSSUSERS_FINISH, discussUsers));
            }

            jsonArray = utils.getJsonArray(jsonObject, "reviewUsers");
            if(jsonArray != null) {
                Type listType = new TypeToken<ArrayList<Userinfo>>(){}.getType();
                ArrayList<Userinfo> reviewUsers = gson.fromJson(jsonArray.toString(), listType);
                EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_REVIEW_USERS_FINISH, reviewUsers));
            }

            // Posted for every code-0 answer, after the section events, whichever sections were
            // present.
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_INIT_FINISHED, null));
        }

    }
}
