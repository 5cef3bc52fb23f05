/*
 * Callback whose success handler and both failure handlers are empty, so any request it is passed
 * to finishes with no action and no event.
 */
package com.velmezo.cn.home;

import android.content.Context;

import com.velmezo.cn.util.BaseCallback;

public class BindPushIdCallback extends BaseCallback {
    public BindPushIdCallback(Context context) {
        super(context);
    }

    @Override
    public void onHttpSucc(String strData) throws Exception {
    }

    @Override
    public void onHttpFail(int status, Exception ex) {
    }

    @Override
    public void onBusinessFail(int code, String msg, Exception ex) {
    }
}
