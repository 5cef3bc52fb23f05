/*
 * Handles the reply to a meeting-cancel request by turning each outcome into one
 * "event_action_cancel_meet" EventBus post. Both failure paths report the exception and post a
 * null payload with false; the success path parses the body and posts it with true, passing the
 * inherited mAddDataFlag through unchanged.
 */
package com.velmezo.cn.mine;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class ActionMeetCancelCallback extends BaseCallback
{
    public ActionMeetCancelCallback(Context context)
    {
        super(context);
    }

    @Override
    public void onHttpFail(int code, Exception e)
    {
        YoumenController.getInstance().reportErr(mContext, e);
        // A transport failure is posted the same way as a business failure, so subscribers only
        // need to check the boolean and the payload.
        EventBus.getDefault().post(new MessageEvent("event_action_cancel_meet", null, mAddDataFlag, false));
    }

    @Override
    public void onHttpSucc(String responseStr) throws Exception
    {
        Gson gson = new Gson();
        // A body that Gson cannot parse throws here, before anything is posted, and the exception
        // leaves this method.
        MeetCancelApiResult meetCancelApiResult = gson.fromJson(responseStr, MeetCancelApiResult.class);
        EventBus.getDefault().post(new MessageEvent("event_action_cancel_meet", meetCancelApiResult, mAddDataFlag, true));
    }

    @Override
    public void onBusinessFail(int code, String msg, Exception e)
    {
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new MessageEvent("event_action_cancel_meet", null, mAddDataFlag, false));
    }
}
