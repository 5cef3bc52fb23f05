/*
 * Handles the history detail HTTP reply on OkHttp's callback thread and turns it into EventBus
 * events. A transport failure, or a body that does not parse as a BaseApiResult, posts a fail
 * event carrying the exception. A result with code 0 is parsed again as a JSON tree, and its
 * detail object and talks array, when present, are posted as separate events. A nonzero code posts
 * nothing.
 */
package com.velmezo.cn.history;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.liveroom.LiveRoomDetail;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class HisRoomDetailCallback implements Callback {

    @Override
    public void onFailure( Call call,  IOException e) {
       EventBus.getDefault().post(new HisMessageEvent("event_his_receive_fail", e));
   }

   @Override
    public void onResponse( Call call,  Response response) throws IOException {
       ResponseBody body = response.body();
       Gson gson = new Gson();
       // The body can be read only once, so the string is kept and parsed twice below.
       String responseString = body.string();
       Log.i("xiangshuyan","HisCallback resStr = " + responseString);
       BaseApiResult result = Utils.getInstance().fromJsonOrNull(gson, responseString, BaseApiResult.class);
       // An answer that is not an API result (an error page, an empty body) counts as a failure.
       if (result == null) {
           onFailure(call, new IOException("hisdetail answered " + response.code()));
           return;
       }
       Utils utils = Utils.getInstance();
       if (result.getCode() == 0) {
           // Re-parsed as a tree to pull out the detail and talks members; a missing member is
           // skipped without an event.
           JsonElement jsonElement = JsonParser.parseString(responseString);
           JsonObject jsonObject = jsonElement.getAsJsonObject();
           JsonObject detailJson = utils.getJsonObject(jsonObject,"detail");
           if (detailJson != null) {
               LiveRoomDetail liveRoomDetail = gson.fromJson(detailJson.toString(), LiveRoomDetail.class);
               HisMessageEvent detailEvent = new HisMessageEvent("event_his_receive_detail", liveRoomDetail);
               // Detail is posted before talks, so when both are present the dispatcher receives
               // the room detail first.
               EventBus.getDefault().post(detailEvent);
               Log.i("xiangshuyan","HisRoomDetailCallback config = " + liveRoomDetail.toString());
           }
           JsonArray talksArray = utils.getJsonArray(jsonObject,"talks");
           if (talksArray != null) {
               // The TypeToken keeps the generic element type, so Gson builds HisVideoItem objects
               // rather than maps.
               Type type = new TypeToken<ArrayList<HisVideoItem>>(){}.getType();
               ArrayList<HisVideoItem> hisVideoItems = gson.fromJson(talksArray.toString(), type);
               HisMessageEvent talksEvent = new HisMessageEvent("event_his_receive_talk", hisVideoItems);
               EventBus.getDefault().post(talksEvent);
           }
       }

   }
}
