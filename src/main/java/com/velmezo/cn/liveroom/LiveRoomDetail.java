/*
 * Holds the detail of one live room: visitor, discussion and viewer counts, animation and speaking
 * times, activity start time and the apply-author time. The fields have no setters; Gson fills
 * them from the detail object of the room-detail response.
 */
package com.velmezo.cn.liveroom;

import com.velmezo.cn.home.HomeTalkBaseData;

public class LiveRoomDetail extends HomeTalkBaseData {
    private int visitUserNum;
    private int discussUserNum;
    private int lookUserNum;
    private int startAnimTime;
    private int treadAnimTime;
    private int treadTime;
    private int praiseAnimTime;
    private int praiseAddTime;
    private int oneSpeakTime;
    private long actStartTime;
    private int meetSonIngGap;

    private int meetApplyAuthorTime = 60000;

    public LiveRoomDetail(int roomid, String title, String describe, String pic, String ctime, String pics, String url2, int visituser, int lookuser, long actstarttime, int discussuser) {
        super();

    }

    public int getVisitUserNum() { return visitUserNum; }
    public int getDiscussUserNum() { return discussUserNum; }
    public int getLookUserNum(){return lookUserNum;}

    public int getStartAnimTime(){ return startAnimTime;}
    public int getTreadAnimTime(){ return treadAnimTime;}
    public int getPraiseAnimTime(){return praiseAnimTime;}
    public int getOneSpeakTime(){
        return oneSpeakTime;
    }
    public long getActStartTime(){ return actStartTime;}
    public int getMeetSonIngGap(){ return meetSonIngGap;}
    public int getMeetApplyAuthorTime() {
        // With no no-argument constructor, Gson builds this class without running field
        // initializers. A missing value then reads 0, and the getter falls back to 60000 and
        // stores it.
        if(meetApplyAuthorTime <= 0){
            meetApplyAuthorTime = 60000;
        }

        return meetApplyAuthorTime;
    }
    public int getTreadTime(){
        return treadTime;
    }
    public int getPraiseAddTime(){
        return  praiseAddTime;
    }

    @Override
    public String toString() {
        return "LiveRoomDetail{" +
                ", visitUserNum=" + visitUserNum +
                ", discussUserNum=" + discussUserNum +
                ", lookUserNum=" + lookUserNum +
                ", startAnimTime=" + startAnimTime +
                ", treadAnimTime=" + treadAnimTime +
                ", treadTime=" + treadTime +
                ", praiseAnimTime=" + praiseAnimTime +
                ", praiseAddTime=" + praiseAddTime +
                ", oneSpeakTime=" + oneSpeakTime +
                ", actStartTime=" + actStartTime +
                ", meetSonIngGap=" + meetSonIngGap +
                '}';
    }
}
