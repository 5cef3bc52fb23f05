/*
 * Turns the result of a profile update request into MessageEventMine events. An HTTP success posts
 * the success event with code 0. An HTTP or business failure reports the error and posts the
 * failure event with the failing code.
 */
package com.velmezo.cn.setting;

import android.content.Context;

import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackUpdateProfile extends BaseCallback {
    public CallbackUpdateProfile(Context context) {
        super(context);
    }

    @Override
    public void onHttpFail(int httpCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        // The HTTP status goes in the second argument, so subscribers can tell a failure by its
        // code.
        EventBus.getDefault().post(new MessageEventMine("event_mine_profile_update_fail", httpCode, 0));
    }

    @Override
    public void onHttpSucc(String response) throws Exception {
        EventBus.getDefault().post(new MessageEventMine("event_mine_profile_update_succ", 0, 0));
    }

    @Override
    public void onBusinessFail(int businessCode, String msg, Exception e) {
        // Carries the business code in the same argument where the HTTP failure path puts the HTTP
        // status.
        EventBus.getDefault().post(new MessageEventMine("event_mine_profile_update_fail", businessCode, 0));
        YoumenController.getInstance().reportErr(mContext, e);
    }
}
