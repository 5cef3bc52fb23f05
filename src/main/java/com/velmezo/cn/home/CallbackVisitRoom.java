/*
 * Handles the result of the visit-room request. A reply with a positive room id becomes an
 * event_home_visit_room event carrying that id. HTTP and business failures are reported to
 * YoumenController and posted as event_home_visit_room_fail.
 */
package com.velmezo.cn.home;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.MessageEvent;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackVisitRoom extends BaseCallback {
    public CallbackVisitRoom(Context context) {
        super(context);
    }

    @Override
    public void onBusinessFail(int code, String msg, Exception ex) {
        YoumenController.getInstance().reportErr(mContext, ex);
        // Business failures post a fixed -2 and the exception's message, not the server's code and
        // text.
        EventBus.getDefault().post(new MessageEvent("event_home_visit_room_fail", -2, ex.getMessage()));
    }

    @Override
    public void onHttpFail(int status, Exception ex) {
        YoumenController.getInstance().reportErr(mContext, ex);
        // HTTP failures carry only the status.
        EventBus.getDefault().post(new MessageEvent("event_home_visit_room_fail", status));
    }

    @Override
    public void onHttpSucc(String strData) throws Exception {
        Gson gson = new Gson();
        ApiResultVisitRoom apiResult = gson.fromJson(strData, ApiResultVisitRoom.class);
        int roomid = apiResult.getRoomid();
        // A missing or non-positive roomid (Gson leaves it at 0) throws instead of posting.
        if (roomid > 0) {
            EventBus.getDefault().post(new MessageEvent("event_home_visit_room", roomid));
        } else {
            throw new Exception("CallbackVisitRoom roomid fail");
        }
    }
}
