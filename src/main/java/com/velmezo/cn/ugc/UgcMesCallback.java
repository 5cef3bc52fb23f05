package com.velmezo.cn.ugc;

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

/**
 * Turns a feed response into a list of UgcMesItem and posts it on the default EventBus as
 * event_ugc_get, together with the addDataFlag given at construction. Failures are reported and
 * posted as one of two error events.
 */
public class UgcMesCallback extends BaseCallback {
    public UgcMesCallback(Context context, int addDataFlag) {
        super(context, addDataFlag);
    }

    @Override
    public void onHttpFail(int httpCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        // Flag 0 marks a first page or refresh, so its failure is shown as a general network
        // error; load-more failures post the feed-specific error event instead.
        if (mAddDataFlag == 0) {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr", e.getMessage()));
        } else {
            EventBus.getDefault().post(new MessageEvent("event_ugc_get_error", e.getMessage()));
        }
    }

    @Override
    public void onHttpSucc(String reponseStr) throws Exception {
        Gson gson = new Gson();
        BaseApiResult baseResult = gson.fromJson(reponseStr, BaseApiResult.class);
        Utils utils = Utils.getInstance();
        // Only code 0 is handled; any other code posts nothing from here.
        switch (baseResult.getCode()) {
            case 0:
                // The body is parsed again as a JSON tree to pull out the messages array.
                JsonObject sysObj = JsonParser.parseString(reponseStr).getAsJsonObject();
                JsonArray msgArr = utils.getJsonArray(sysObj, "messages");
                // A missing messages array posts no event.
                if (msgArr != null) {
                    // TypeToken keeps the ArrayList<UgcMesItem> element type that erasure would
                    // lose, so Gson builds UgcMesItem objects rather than maps.
                    Type listType = new TypeToken<ArrayList<UgcMesItem>>() {
                    }.getType();
                    ArrayList<UgcMesItem> mesList = gson.fromJson(msgArr.toString(), listType);
                    EventBus.getDefault().post(new MessageEvent("event_ugc_get", mesList, mAddDataFlag));
                }
                break;
        }
    }

    @Override
    public void onBusinessFail(int businessCode, String msg, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        if (mAddDataFlag == 0) {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr", e.getMessage()));
        } else {
            EventBus.getDefault().post(new MessageEvent("event_ugc_get_error", e.getMessage()));
        }
    }
}
