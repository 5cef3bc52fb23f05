/*
 * Receives the "mine" meetings list over OkHttp and hands the result on through EventBus. A
 * transport failure is always reported, but the network-error event is posted only for a first
 * load (flag 0). A response is first bound to the base API fields; when the code is 0 and a
 * "meetings" array is present, the array is parsed into MineTalkBaseData and posted as
 * "event_mine_data" together with the flag. A nonzero code or a missing array posts nothing.
 */
package com.velmezo.cn.mine;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.MessageEvent;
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

public class MineDataCallback implements Callback
{
    private Context mContext;
    /**
     * Passed along with every posted list so subscribers can tell a first load (0) from a load
     * that adds more data.
     */
    private int mAddDataFlag = 0;

    public MineDataCallback(Context context, int addDataFlag)
    {
        mContext = context;
        mAddDataFlag = addDataFlag;
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        YoumenController.getInstance().reportErr(mContext, e);
        if (mAddDataFlag == 0) //网络错误只在第一次提示
        {
            EventBus.getDefault().post(new MessageEvent("event_show_neterr", e.getMessage()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        ResponseBody rb = response.body();
        Gson gson = new Gson();
        // The body can be read only once, so the text is kept and parsed twice below instead of
        // being read again.
        String respResult = rb.string();

        BaseApiResult apiResult = Utils.getInstance().fromJsonOrNull(gson, respResult, BaseApiResult.class);
        // An answer that is not an API result (an error page, an empty body) counts as a failure.
        if (apiResult == null)
        {
            // An unparseable body goes through the same failure path as a transport error, so a
            // first load still shows the network error, with the HTTP status in the message.
            onFailure(call, new IOException("mineact answered " + response.code()));
            return;
        }
        Utils utils = Utils.getInstance();
        if (apiResult.getCode() == 0)
        {
            // The same text is parsed again as a JSON tree, because only the base fields were
            // bound above and the array has to be pulled out by name.
            JsonObject jsonObject = JsonParser.parseString(respResult).getAsJsonObject();
            JsonArray jsonArray = utils.getJsonArray(jsonObject, "meetings");
            if (jsonArray != null)
            {
                Type type = new TypeToken<ArrayList<MineTalkBaseData>>(){}.getType();
                // Gson builds the list element by element from the array text, using the TypeToken
                // to keep the element type.
                ArrayList<MineTalkBaseData> mineTalkBaseDatas = gson.fromJson(jsonArray.toString(), type);
                EventBus.getDefault().post(new MessageEvent("event_mine_data", mineTalkBaseDatas, mAddDataFlag));
            }
        }
    }
}
