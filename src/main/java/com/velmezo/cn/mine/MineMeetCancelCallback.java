/*
 * Handles the response to a cancel request and turns it into EventBus messages. A successful
 * response is parsed by Gson into MeetCancelApiResult and posted as event_mine_cancel_meet_succ.
 * HTTP and business failures both report the exception and post event_mine_cancel_meet_fail with
 * no payload. The inherited mAddDataFlag rides along in each event.
 */
package com.velmezo.cn.mine;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class MineMeetCancelCallback extends BaseCallback {
    public MineMeetCancelCallback(Context context){
        super(context);
    }
    @Override
    public void onHttpFail(int code, Exception e){
        YoumenController.getInstance().reportErr(mContext,e);
        EventBus.getDefault().post(new MessageEvent("event_mine_cancel_meet_fail", null, mAddDataFlag));


    }

    @Override
    public void onHttpSucc(String resStr) throws Exception{
        Gson gson = new Gson();
        Log.i("xiangshuyan", "MineMeetCancelCallback resStr = " + resStr);
        // A body that fails to parse makes fromJson throw, and onHttpSucc passes that exception to
        // its caller.
        MeetCancelApiResult meetCancelApiResult = gson.fromJson(resStr, MeetCancelApiResult.class);

        EventBus.getDefault().post(new MessageEvent("event_mine_cancel_meet_succ", meetCancelApiResult, mAddDataFlag));

    }

    @Override
    public void onBusinessFail(int errCode, String resStr, Exception e){
        YoumenController.getInstance().reportErr(mContext,e);
        EventBus.getDefault().post(new MessageEvent("event_mine_cancel_meet_fail", null, mAddDataFlag));
    }
}
