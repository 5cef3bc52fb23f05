/*
 * One entry of the report's users array, filled by Gson: a uid, an action code and the number for
 * that action.
 */
package com.velmezo.cn.liveroom.report;

import com.velmezo.cn.login.Userinfo;

public class RoomReportUserAction {
    /**
     * Action codes matched in RoomReportUser.addUserAction to choose which counter the number goes
     * into.
     */
    public static final int ACTION_PRAISE_REPORT = 10;
    public static final int ACTION_TREAD_REPORT  = 11;
    public static final int ACTION_PRAISE_STOP_REPORT  = 12;
    public static final int ACTION_SPEAK_NUM_REPORT  = 8;

    private int action;
    private int num;
    private int uid;
    /**
     * Left out of toString.
     */
    private Userinfo mUserInfo ;

    public int getAction() {
        return action;
    }

    public int getNum() {
        return num;
    }

    public int getUid() {
        return uid;
    }

    public void setUserInfo(Userinfo userInfo) {
        mUserInfo = userInfo;
    }

    public Userinfo getUserInfo () {
        return mUserInfo;
    }

    @Override
    public String toString() {
        return "RoomReportUserAction{" +
                "action=" + action +
                ", num=" + num +
                ", uid=" + uid +
                '}';
    }
}
