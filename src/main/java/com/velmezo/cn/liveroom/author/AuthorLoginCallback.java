/*
 * Handles the result of the author's login. Success records an "AuthorLoginSucc" event on page
 * "PageLiveRoom". Failure passes the error code and common API parameters to YoumenController.
 * Unlike the audience login, it starts no playback.
 */
package com.velmezo.cn.liveroom.author;

import android.content.Context;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class AuthorLoginCallback implements IZegoLoginCompletionCallback {

    private LiveRoomInnerInterface mInnerInterface;
    private Context mContext;

    public AuthorLoginCallback(Context context, LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
        mContext = context;
    }

    @Override
    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
        // Only code zero counts as success; every other value is reported.
        if (errorCode == 0) {
            YoumenController.getInstance().getYoumenObject().addButton("AuthorLoginSucc").commit(mContext, "PageLiveRoom");
            for (int i = 0; i < zegoStreamInfos.length; i++) {
                ZegoStreamInfo streamInfo = zegoStreamInfos[i];
            }
        } else {
            YoumenController.getInstance().reportErr(mContext, "author login fail, statusCode = " + errorCode + " params=" + Utils.getInstance().getApiCommonParams());
        }

    }
}
