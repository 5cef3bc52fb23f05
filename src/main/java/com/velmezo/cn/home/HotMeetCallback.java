/*
 * Handles the reply to a hotmeet request and reports the outcome over EventBus.
 */
package com.velmezo.cn.home;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class HotMeetCallback extends BaseCallback {

    public HotMeetCallback(Context context, int addFlag){
        super(context, addFlag);
    }

    /**
     * Both failure paths report the exception and post event_error with its message.
     */
    @Override
    public void onHttpFail(int errCode, Exception e){
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new MessageEvent("event_error", e.getMessage()));
    }

    @Override
    public void onHttpSucc(String retContent) throws Exception{
        // The reply is parsed twice: into BaseApiResult for the status code, then as a tree to
        // pull out the hottalk array.
        Gson gson = new Gson();
        BaseApiResult base = gson.fromJson(retContent, BaseApiResult.class);
        Utils utils = Utils.getInstance();
        // A nonzero code posts nothing, neither a list nor an error event.
        if (base.getCode() == 0) {
            JsonObject dataObj = JsonParser.parseString(retContent).getAsJsonObject();
            JsonArray hotMeetArray = utils.getJsonArray(dataObj, "hottalk");
            // When getJsonArray returns null nothing is posted; an empty array still posts an
            // empty list.
            if(hotMeetArray != null){
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // HomeTalkBaseData objects rather than maps.
                Type collectionType = new TypeToken<ArrayList<HomeTalkBaseData>>(){}.getType();
                ArrayList<HomeTalkBaseData> arrayList = gson.fromJson(hotMeetArray.toString(), collectionType);
                // mAddDataFlag goes out boxed as the event's third value.
                EventBus.getDefault().post(new MessageEvent("event_home_update_hot_talk", arrayList, Integer.valueOf(mAddDataFlag)));
            }
        }
    }

    @Override
    public void onBusinessFail(int bizCode, String message, Exception e){
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new MessageEvent("event_error", e.getMessage()));
    }
}
