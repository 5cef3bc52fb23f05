/*
 * Handles the reply to a message-list request, where the flag given at construction says how the
 * result is to be merged. A reply with code 0 and a "messages" array becomes a MesItem list,
 * posted as event_msg_get together with the flag. HTTP and business failures are reported, then
 * post event_show_neterr for a full reload (flag 0) or event_ugc_get_error for a page load.
 */
package com.velmezo.cn.mes;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

public class MesCallback extends BaseCallback {

    public MesCallback(Context context,int addDataFlag) {
        super(context,addDataFlag);
    }

    @Override
    public void onHttpFail(int httpCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext,e);
        // Flag 0 is a full reload, which shows the network error state; for paging the current
        // list stays and only the paging error is posted.
        if (mAddDataFlag == 0) {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr",e.getMessage()));
        } else {
            EventBus.getDefault().post(new MessageEvent("event_ugc_get_error",e.getMessage()));
        }
    }

    @Override
    public void onHttpSucc(String response) throws Exception {
        Gson myGson = new Gson();
        BaseApiResult baseApiResult = myGson.fromJson(response,BaseApiResult.class);

        Utils utils = Utils.getInstance();

        // A nonzero code, or a missing messages array, posts no event at all.
        if (baseApiResult.getCode() == 0) {
            // The reply is parsed again as a tree because BaseApiResult only exposes the code, not
            // the messages array.
            JsonElement jsonElement = JsonParser.parseString(response);
            JsonObject root = jsonElement.getAsJsonObject();
            JsonArray messagesRet = utils.getJsonArray(root,"messages");
            if (messagesRet != null) {
                Type listType = new TypeToken<ArrayList<MesItem>>(){}.getType();
                ArrayList<MesItem> mesList = myGson.fromJson(messagesRet.toString(),listType);

                // The flag travels as the extra so the receiver can reset, append or prepend.
                EventBus.getDefault().post(new MessageEvent("event_msg_get",mesList,mAddDataFlag));
            }
        }
    }

    @Override
    public void onBusinessFail(int errCode, String errMsg, Exception e) {
        YoumenController.getInstance().reportErr(mContext,e);
        if (mAddDataFlag == 0) {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr",e.getMessage()));
        } else {
            EventBus.getDefault().post(new MessageEvent("event_ugc_get_error",e.getMessage()));
        }
    }
}
