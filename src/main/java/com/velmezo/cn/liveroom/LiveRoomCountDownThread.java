/*
 * Counts down once a second on its own thread, posting a countdown event with the command and the
 * current second. It stops posting once interrupted or once LiveRoomActivity.THREAD_STOP_FLAG is
 * set.
 */
package com.velmezo.cn.liveroom;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomCountDownThread implements Runnable{
    private int mCommand;
    private int mSeconds; 

    public LiveRoomCountDownThread(int command, int seconds){
        mCommand = command;
        mSeconds = seconds;
    }

    public void run() {
        // Both ends are counted: seconds=3 posts 3, 2, 1 and 0, four events, sleeping a second
        // after each, 0 included. A negative count posts nothing.
        for(int i = mSeconds; i >= 0; i--) {
            // After a stop, the remaining steps neither post nor sleep, so the loop ends at once.
            if (!Thread.currentThread().isInterrupted() && !LiveRoomActivity.THREAD_STOP_FLAG) {
                try {
                    if(i != 0) {
                        EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_COUNTDOWN_FINISH, new LiveRoomCountDownItem(mCommand, i)));
                    }else {
                        EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_COUNTDOWN_FINISH, new LiveRoomCountDownItem(mCommand, i)));
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // keep the interrupt status so the loop stops counting down
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
