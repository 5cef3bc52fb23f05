/*
 * Posts a payload-free countdown event on the default EventBus at once, then every second, from
 * the Timer's background thread.
 */
package com.velmezo.cn.liveroom;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LiveRoomTimer {
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;

	public LiveRoomTimer() {
	}

	public void start() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_TIMER_COUNTDOWN, null));
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * A cancelled Timer cannot schedule again, so start after destroy throws.
	 */
	public void destroy() {
		mTimerTask.cancel();
		mTimer.cancel();
	}
}
