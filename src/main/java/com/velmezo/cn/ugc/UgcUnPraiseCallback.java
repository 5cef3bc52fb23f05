/*
 * Turns the reply to an unpraise request into EventBus events. Success posts event_ugc_unpraise
 * with the returned id. Both transport and business failures report the exception to analytics and
 * post event_ugc_unpraise_error with the exception message.
 */
package com.velmezo.cn.ugc;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class UgcUnPraiseCallback extends BaseCallback {

    public UgcUnPraiseCallback(Context context){
        super(context);
    }

    public void onHttpFail(int response, Exception e){
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new MessageEvent("event_ugc_unpraise_error", e.getMessage()));
    }

    public void onHttpSucc(String result) throws Exception{
        BaseApiResult baseResult = new Gson().fromJson(result, BaseApiResult.class);
        // BaseCallback calls onHttpSucc only when the code is 0, so this parses the same body a
        // second time and repeats that check.
        if(baseResult.getCode() == 0){
            EventBus.getDefault().post(new MessageEvent("event_ugc_unpraise", baseResult.getId()));
        }
     }

    public void onBusinessFail(int response, String result, Exception e){
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new MessageEvent("event_ugc_unpraise_error", e.getMessage()));
    }
}
