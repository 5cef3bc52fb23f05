/*
 * Turns the getrule HTTP answer into RuleMessageEvents on the default EventBus. A body with code 0
 * and a messages array becomes an event_rule_get event carrying the parsed RuleItem list and the
 * request's flag. HTTP and business failures are reported and posted as event_rule_get_error with
 * the exception message.
 */
package com.velmezo.cn.setting;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RuleCallback extends BaseCallback {

    public RuleCallback(Context context, int addFlag) {
        super(context, addFlag);
    }

    @Override
    public void onHttpFail(int errCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new RuleMessageEvent("event_rule_get_error", e.getMessage()));
    }

    @Override
    public void onHttpSucc(String res) throws Exception {
        //refresh data and update UI
        Gson gson = new Gson();
        // Parsed once here for the code; the same string is parsed again below as a tree to pull
        // out messages.
        BaseApiResult apiResult = gson.fromJson(res, BaseApiResult.class);

        Utils util = Utils.getInstance();
        // A nonzero code or a missing messages array posts no event at all, so the list on screen
        // stays as it was.
        if(apiResult.getCode() == 0) {
            JsonElement rootElement = JsonParser.parseString(res);
            JsonObject jsonObject = rootElement.getAsJsonObject();
            JsonArray jsonArray = util.getJsonArray(jsonObject, "messages");
            if(jsonArray != null) {
                // The TypeToken keeps the ArrayList<RuleItem> element type at runtime, so Gson
                // builds RuleItem objects.
                Type listType = new TypeToken<ArrayList<RuleItem>>(){}.getType();
                ArrayList<RuleItem> meslist = gson.fromJson(jsonArray.toString(), listType);
                RuleMessageEvent ruleEvent = new RuleMessageEvent("event_rule_get", meslist, mAddDataFlag);
                EventBus.getDefault().post(ruleEvent);
            }
        }
    }

    @Override
    public void onBusinessFail(int errCode, String res, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new RuleMessageEvent("event_rule_get_error", e.getMessage()));
    }
}
