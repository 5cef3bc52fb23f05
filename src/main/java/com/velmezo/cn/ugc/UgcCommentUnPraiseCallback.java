/*
 * Handles the server reply to removing a praise in the same way as the praise callback, under its
 * own event keys. Both failure kinds report the exception and post "event_ugc_unpraise_error" with
 * its message. A parsed body with code 0 posts "event_ugc_unpraise" carrying the returned id, and
 * a nonzero code posts no event.
 */
package com.velmezo.cn.ugc;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class UgcCommentUnPraiseCallback extends BaseCallback {
    public UgcCommentUnPraiseCallback(Context context) {
        super(context);
    }

    @Override
    public void onHttpFail(int httpCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new UgcCommentMessageEvent("event_ugc_unpraise_error", e.getMessage()));
    }

    @Override
    public void onHttpSucc(String result) throws Exception {
        Gson gson = new Gson();
        BaseApiResult apiResult = gson.fromJson(result, BaseApiResult.class);
        if (apiResult.getCode() == 0) {
            EventBus.getDefault().post(new UgcCommentMessageEvent("event_ugc_unpraise", apiResult.getId()));
        }
    }

    @Override
    public void onBusinessFail(int errCode, String errMsg, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        EventBus.getDefault().post(new UgcCommentMessageEvent("event_ugc_unpraise_error", e.getMessage()));
    }
}
