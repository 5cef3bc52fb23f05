/*
 * Handles the add-visit-users response and reports the outcome as a LiveMessageEvent on EventBus,
 * which LiveMessageDispatcher routes to the live room. On success, the "users" array is parsed
 * into Userinfo objects and posted. On an HTTP or business failure, the error is reported through
 * YoumenController and the fail event is posted with no payload.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CallbackAddVisitUsers extends BaseCallback {
  public CallbackAddVisitUsers(Context ctx) {
    super(ctx);
  }

  @Override
  public void onHttpFail(int statusCode, Exception error) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, error);
    EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_FAIL, null));
  }

  @Override
  public void onHttpSucc(String resStr) throws Exception {
    Gson gson = new Gson();

    // Throws if the body is not a JSON object; the exception leaves through the throws clause of
    // onHttpSucc.
    JsonObject json = JsonParser.parseString(resStr).getAsJsonObject();
    JsonArray dataArray = Utils.getInstance().getJsonArray(json, "users");

    // With no "users" array, nothing is posted at all, neither success nor fail.
    if (dataArray != null) {
      // The TypeToken subclass keeps the ArrayList<Userinfo> element type at runtime, which Gson
      // needs to build Userinfo objects.
      Type type = new TypeToken<ArrayList<Userinfo>>() {
      }.getType();
      ArrayList<Userinfo> userList = gson.fromJson(dataArray.toString(), type);
      EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_SUCC, userList));
    }
  }

  @Override
  public void onBusinessFail(int errCode, String resStr, Exception e) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, e);
    EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_FAIL, null));
  }
}
