/*
 * Parses the room-report HTTP response and sends it out as up to two event-bus messages. The
 * "detail" object becomes a RoomReportDetail event, and the "users" array becomes a list of
 * per-user action records. Either part may be missing without stopping the other. HTTP failures
 * and business failures are both passed to the error reporter, along with the context from the
 * base callback.
 */
package com.velmezo.cn.liveroom.report;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.liveroom.LiveMessageEvent;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CallbackRoomReport extends BaseCallback {
    public CallbackRoomReport(Context context) {
        super(context);
    }

    @Override
    public void onHttpFail(int statusCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
    }

    @Override
    public void onHttpSucc(String responseStr) throws Exception {
        Gson gson = new Gson();
        // Throws if the response is not a JSON object; the exception leaves this method, as its
        // signature allows.
        JsonObject resJsonObject = JsonParser.parseString(responseStr).getAsJsonObject();
        Utils utils = Utils.getInstance();

        JsonObject jsonDetail = utils.getJsonObject(resJsonObject, "detail");
        if (jsonDetail != null) {
            RoomReportDetail roomReportDetail = gson.fromJson(jsonDetail.toString(), RoomReportDetail.class);
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_ROOM_REPORT, roomReportDetail));

        }

        JsonArray jsonUser = utils.getJsonArray(resJsonObject, "users");
        if (jsonUser != null) {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // RoomReportUserAction objects rather than plain maps.
            Type listType = new TypeToken<ArrayList<RoomReportUserAction>>() {
            }.getType();
            ArrayList<RoomReportUserAction> arrayList = gson.fromJson(jsonUser.toString(), listType);
            EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_REPORT, arrayList));
        }

    }

    @Override
    public void onBusinessFail(int responseCode, String responseMsg, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
    }
}
