/*
 * Turns the result of the login page's send-SMS request into EventBus events for the login screen.
 * HTTP success posts a success event, a business failure with the over-limit code posts an exceed
 * event, and both failure paths report the exception through YoumenController first.
 */
package com.velmezo.cn.login;

import android.content.Context;

import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.login.webchat.MessageEventWebchat;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackLoginPageSendSms extends BaseCallback {
    public CallbackLoginPageSendSms(Context context) {
        super(context);
    }

    @Override
    public void onHttpFail(int errno, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
    }

    @Override
    public void onHttpSucc(String response) throws Exception {
        Integer zero = 0;
        // The two zero arguments are filler; LoginActivity reacts to this event type alone and
        // reads neither value.
        EventBus.getDefault().post(new MessageEventWebchat("event_login_sendsms_succ", zero, zero));
    }

    @Override
    public void onBusinessFail(int code, String message, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
        // 21: too many sms requests
        if (code == PhoneSmsActivity.CODE_SMS_EXCEED){
            EventBus.getDefault().post(new MessageEventWebchat("event_login_sendsms_exceed", code, message));
        }
    }




}
