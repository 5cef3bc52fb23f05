/*
 * Room id parsed from a visit-room reply, left at 0 when absent.
 */
package com.velmezo.cn.home;

import com.velmezo.cn.util.BaseApiResult;

public class ApiResultVisitRoom extends BaseApiResult {
    private int roomid = 0;

    public int getRoomid() {
        return roomid;
    }
}
