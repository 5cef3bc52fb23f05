/*
 * Reply to a meeting cancel, holding a room id besides the base API fields.
 */
package com.velmezo.cn.mine;

import com.velmezo.cn.util.BaseApiResult;

public class MeetCancelApiResult extends BaseApiResult
{
    private int roomid;
    public int getRoomid()
    {
        return roomid;
    }
}
