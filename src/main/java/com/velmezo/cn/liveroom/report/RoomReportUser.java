/*
 * One user's row in the room report: user info plus four counters, each filled from an action
 * record. addUserAction picks the counter by the record's action code and overwrites it with the
 * record's number. This lets the controller fold several records for one uid into a single user.
 */
package com.velmezo.cn.liveroom.report;

import com.velmezo.cn.login.Userinfo;

public class RoomReportUser {
    private Userinfo mUserinfo;
    private int      mPraiseNum = 0;
    private int      mTreadNum  = 0;
    private int      mSpeakNum  = 0;
    private int      mPraiseStopNum  = 0;

    public RoomReportUser() {

    }

    public void setUserInfo(Userinfo user) {
        mUserinfo = user;
    }

    public void   setPraiseNum(int number) {
       mPraiseNum = number;
    }

    public void   setTreadNum(int number) {
        mTreadNum = number;
    }

    public void   setSpeakNum(int number) {
        mSpeakNum = number;
    }

    public int getSpeakNum() {
        return mSpeakNum;
    }

    public int getPraiseNum() {
        return mPraiseNum;
    }

    public int getTreadNum() {
        return mTreadNum;
    }

    public Userinfo getUserInfo () {
       return mUserinfo;
    }

    public void setPraiseStopNum(int number) {
        mPraiseStopNum  = number;
    }

    public int getPraiseStopNum() {
        return mPraiseStopNum;
    }

    public void addUserAction(RoomReportUserAction record) {
        // Counts are set, not added: two records with the same action keep only the later number,
        // so 3 then 5 leaves 5. An action code matching no case changes nothing.
        switch (record.getAction()) {
            case RoomReportUserAction.ACTION_SPEAK_NUM_REPORT:
                this.setSpeakNum(record.getNum());
                break;
            case RoomReportUserAction.ACTION_PRAISE_REPORT:
                this.setPraiseNum(record.getNum());
                break;
            case RoomReportUserAction.ACTION_TREAD_REPORT:
                this.setTreadNum(record.getNum());
                break;
            case RoomReportUserAction.ACTION_PRAISE_STOP_REPORT:
                this.setPraiseStopNum(record.getNum());
                break;
        }
    }

    @Override
    public String toString() {
        // The stop-praise count is left out of this text.
        return "RoomReportUser{" +
                "mPraiseNum=" + mPraiseNum +
                ", mTreadNum=" + mTreadNum +
                ", mSpeakNum=" + mSpeakNum +
                ", mUserinfo=" + mUserinfo +
                '}';
    }
}
