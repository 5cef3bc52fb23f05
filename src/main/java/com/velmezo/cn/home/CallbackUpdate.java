/*
 * Requests the home data in one call and fans the reply out as EventBus messages. syncInitData
 * records whether this is the first request and fires an async GET. onResponse checks the result
 * code, parses the body as a JSON tree, and posts config, user info, own talks, hot talks,
 * finished talks and new-app info as separate events, each only when its section is present.
 * Network failures and code failures both go through onFailure. onFailure picks the event by the
 * first-request flag set in syncInitData, so that call must come before the reply.
 */
package com.velmezo.cn.home;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class CallbackUpdate implements Callback {
    private static CallbackUpdate mCallbackUpdate = null;

    /**
     * One shared instance; the context from the first call is kept for all later ones.
     */
    public static CallbackUpdate getInstance(Context context) {
        if (null == mCallbackUpdate) {
            mCallbackUpdate = new CallbackUpdate(context);
        }
        return mCallbackUpdate;
    }

    private Context mContext = null;

    /**
     * Set by syncInitData and read when a reply or failure arrives, so a newer call changes how an
     * earlier pending failure is posted.
     */
    private boolean mIsFirstRequest = false;

    private CallbackUpdate(Context context) {
        mContext = context;
    }

    public void syncInitData(boolean isFirst) {
        mIsFirstRequest = isFirst;
        Utils utils = Utils.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "update");
        // The flag maps inversely: isFirst true sends first=0, and false sends first=1.
        if (isFirst) {
            params.put("first", "0");
        } else {
            params.put("first", "1");
        }
        // Builds the home endpoint with the common params, then action and first as the query
        // string.
        String urlString = utils.getApiCommonPart() + "home" + utils.getApiCommonParams() + utils.getQueryStr(params);
        NetController.getInstance().AsynGet(urlString, this);
        Log.i("xiangshuyan", "url = " + urlString);
    }


    @Override
    public void onFailure(Call call, IOException e) {
        YoumenController.getInstance().reportErr(mContext, e);
        // A failed first load posts event_show_neterr; later ones post event_error. Both carry the
        // exception message.
        if (mIsFirstRequest) {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr", e.getMessage()));
        } else {
            EventBus.getDefault().post(new MessageEvent("event_error", e.getMessage()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        Gson gson = new Gson();
        // The body is read once as a string and reused for both the code check and the tree parse.
        String strData = body.string();
        BaseApiResult apiResult = Utils.getInstance().fromJsonOrNull(gson, strData, BaseApiResult.class);

        // 处理返回值
        Utils utils = Utils.getInstance();
        // An answer that is not an API result (an error page, an empty body) or a non-zero code
        // is reported as onFailure reports a network error.
        int code = apiResult == null ? -1 : apiResult.getCode();
        if (code == 0) {
            // 成功
            JsonElement jsonEl = JsonParser.parseString(strData);
            JsonObject jObject = jsonEl.getAsJsonObject();

            // 系统设置信息获取及分发
            JsonObject configEl = utils.getJsonObject(jObject, "config");
            if (configEl != null) {
                Type type = new TypeToken<Config>() {
                }.getType();
                Config configData = gson.fromJson(configEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_config", configData));
            }

            // 用户信息获取及分发
            JsonObject userinfoEl = utils.getJsonObject(jObject, "userInfo");
            if (userinfoEl != null) {
                Type type = new TypeToken<Userinfo>() {
                }.getType();
                Userinfo info = gson.fromJson(userinfoEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_default_userinfo", info));
            } else {
                // With no userInfo and a uid below 0, a guest user with uid -1 is posted as the
                // default user.
                if (GlobalStatus.mUserinfo.getUid() < 0) {
                    // 自动登陆
                    Userinfo info = new Userinfo("游", Utils.DEFAULT_USER_ICON_URL, "auto", -1, "");
                    EventBus.getDefault().post(new MessageEvent("event_default_userinfo", info));
                }
            }

            // 自己的讨论话题信息分发
            JsonArray mineDatasEl = utils.getJsonArray(jObject, "mine");
            if (mineDatasEl != null) {
                Type type = new TypeToken<ArrayList<HomeTalkBaseData>>() {
                }.getType();
                ArrayList<HomeTalkBaseData> resultDatas = gson.fromJson(mineDatasEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_home_mine", resultDatas));
            }

            // 可参与讨论的话题信息分发
            JsonArray talksDatasEl = utils.getJsonArray(jObject, "hottalk");
            if (talksDatasEl != null) {
                Type type = new TypeToken<ArrayList<HomeTalkBaseData>>() {
                }.getType();
                ArrayList<HomeTalkBaseData> resultDatas =
                        gson.fromJson(talksDatasEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_home_hot_talk", resultDatas, 0));
            }

            // 话题历史记录分发
            JsonArray hisDatasEl = utils.getJsonArray(jObject, "finished");
            if (hisDatasEl != null) {
                Type type = new TypeToken<ArrayList<HisTalkData>>() {
                }.getType();
                ArrayList<HisTalkData> resultDatas = gson.fromJson(hisDatasEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_home_his", resultDatas));
            }

            JsonObject newAppEl = utils.getJsonObject(jObject, "newapp");
            if (newAppEl != null) {
                Type type = new TypeToken<Appinfo>() {
                }.getType();
                Appinfo appinfo = gson.fromJson(newAppEl.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_newapp", appinfo));
            }
        } else {
            // For an HTTP 200 reply carrying code 3, the message reads update answered 200, code
            // 3; an unparsable body gives code -1.
            onFailure(call, new IOException("update answered " + response.code() + ", code " + code));
        }
    }
}
