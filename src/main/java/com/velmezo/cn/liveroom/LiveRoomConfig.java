/*
 * Holds room timing settings parsed by Gson from the config object of the room-detail response.
 */
package com.velmezo.cn.liveroom;

public class LiveRoomConfig {
    private int oneTalkTime = 0;

    private int praiseTime = 0;

    private int meetStopNoticeTime = 0;

    private int oneStopTalkNoticeTime = 0;

    public int getOneTalkTime(){
        return oneTalkTime;
    }

    public int getPraiseTime(){
        return praiseTime;
    }

    public int getMeetStopNoticeTime() {
        // A missing, zero or negative value becomes 3 and is stored; getOneStopTalkNoticeTime does
        // the same.
        if(meetStopNoticeTime <= 0){
            meetStopNoticeTime = 3;
        }
        return meetStopNoticeTime;
    }

    public int getOneStopTalkNoticeTime(){
        if(oneStopTalkNoticeTime <= 0){
            oneStopTalkNoticeTime = 3;
        }
        return oneStopTalkNoticeTime;
    }
}
