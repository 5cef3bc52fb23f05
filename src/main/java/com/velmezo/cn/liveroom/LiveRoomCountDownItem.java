/*
 * Pairs a countdown command with the second it has reached; each countdown event carries one.
 */
package com.velmezo.cn.liveroom;

public class LiveRoomCountDownItem {
    public int mCommand;
    public int mCurrentSecond;

    public LiveRoomCountDownItem(int command, int second){
        mCommand = command;
        mCurrentSecond = second;
    }
}
