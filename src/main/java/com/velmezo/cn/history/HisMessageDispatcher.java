/*
 * Routes history network results posted on EventBus to one HisNetworkInterface. onMessageEvent
 * runs on the main thread, maps the event type to the matching receiver method and casts the
 * payload to the type that method takes. getInstance creates the single instance lazily.
 * setHisParent has to be called before any event arrives, and nothing is received unless the
 * instance is registered with an EventBus.
 */
package com.velmezo.cn.history;

import android.util.Log;

import com.velmezo.cn.liveroom.LiveRoomDetail;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HisMessageDispatcher {

    private static HisMessageDispatcher mDispatcher;
    private HisNetworkInterface mHisParent;

    private HisMessageDispatcher() {
    }

    public static HisMessageDispatcher getInstance() {
        if (mDispatcher == null) {
            mDispatcher = new HisMessageDispatcher();
        }
        return mDispatcher;
    }

    public void setHisParent(HisNetworkInterface hisParent) {
        this.mHisParent = hisParent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HisMessageEvent event) {
        Log.i("xiangshuyan","HisMessageDispatcher=================== onMessageEvent" + " type = " + event.mType);
        // Types without a case are ignored; the strings match those posted by
        // HisRoomDetailCallback.
        switch (event.mType) {
            case "event_his_receive_detail":
                mHisParent.onReceiveRoomDetail((LiveRoomDetail) event.mObject);
                break;
            case "event_his_receive_talk":
                mHisParent.onReceiveTalks((ArrayList<HisVideoItem>) event.mObject);
                break;
            case "event_his_receive_fail":
                mHisParent.onReceiveFail();
                break;
        }
    }
}
