/*
 * Receives the three outcomes of the history request: room detail, the list of talk videos, or
 * failure, as HisMessageDispatcher delivers them.
 */
package com.velmezo.cn.history;

import com.velmezo.cn.liveroom.LiveRoomDetail;

import java.util.ArrayList;

public interface HisNetworkInterface {
    void onReceiveRoomDetail(LiveRoomDetail liveRoomDetail);

    void onReceiveTalks(ArrayList<HisVideoItem> hisVideoItems);

    void onReceiveFail();
}
