/*
 * Handles the result of the discuss-room request. A reply with a positive room id becomes an
 * event_home_discuss_room event carrying that id. HTTP and business failures are reported to
 * YoumenController and posted as event_home_discuss_room_fail.
 */
package com.velmezo.cn.home;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackDiscussRoom extends BaseCallback {
    public CallbackDiscussRoom(Context context) {
        super(context);
    }

    @Override
    public void onBusinessFail(int code, String msg, Exception ex) {
        YoumenController.getInstance().reportErr(mContext, ex);
        // Business failures pass the server code and message on.
        EventBus.getDefault().post(new MessageEvent("event_home_discuss_room_fail", code, msg));
    }


    @Override
    public void onHttpFail(int status, Exception ex) {
        YoumenController.getInstance().reportErr(mContext, ex);
        // HTTP failures carry only the status.
        EventBus.getDefault().post(new MessageEvent("event_home_discuss_room_fail", status));
    }

    @Override
    public void onHttpSucc(String strData) throws Exception {
        Gson gson = new Gson();
        ApiResultDiscussRoom apiResult = gson.fromJson(strData, ApiResultDiscussRoom.class);
        int roomid = apiResult.getRoomid();
        // A missing or non-positive roomid (Gson leaves it at 0) throws instead of posting.
        if (roomid > 0) {
            EventBus.getDefault().post(new MessageEvent("event_home_discuss_room", roomid));
        } else {
            throw new Exception("roomid fail");
        }
    }
}
