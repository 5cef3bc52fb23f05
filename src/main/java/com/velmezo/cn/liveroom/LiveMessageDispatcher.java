/*
 * Routes LiveMessageEvents posted on EventBus, such as those from the request callbacks, to the
 * single LiveRoomNetworkInterface set through setLiveRoomParent. Because the dispatcher is a
 * shared singleton there is one current receiver, and each call to the setter replaces the
 * previous one. onMessageEvent switches on the event's type string and casts the payload to the
 * type the matching receiver method expects. The poster and the case must therefore agree on the
 * payload's class.
 */
package com.velmezo.cn.liveroom;

import com.velmezo.cn.home.HomeDelegate;
import com.velmezo.cn.liveroom.report.RoomReportDetail;
import com.velmezo.cn.mine.MineDelegate;
import com.velmezo.cn.util.ParentInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveMessageDispatcher {

  private static LiveMessageDispatcher mDispatcher;

  private ParentInterface mParent;

  private LiveRoomNetworkInterface mLiveRoomParent;

  private HomeDelegate mHomeDelegate;

  private MineDelegate mMineDelegate;

  private LiveMessageDispatcher() {
  }

  /**
   * Creates the dispatcher on the first call and returns that same instance on every later call.
   */
  public static LiveMessageDispatcher getInstance() {
    if (mDispatcher == null) {
      mDispatcher = new LiveMessageDispatcher();
    }

    return mDispatcher;
  }

  /**
   * Must be set before any handled event arrives, because every case calls through this field.
   */
  public void setLiveRoomParent(LiveRoomNetworkInterface parent) {
    this.mLiveRoomParent = parent;
  }


  /**
   * ThreadMode.MAIN makes EventBus deliver the call on the Android main thread, whatever thread
   * posted the event, so receiver methods may touch views. The method receives events only while
   * this instance is registered with EventBus.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(LiveMessageEvent event) {
    // A switch on a String compares with equals, so it matches on the constants' values; unlisted
    // types fall to default and are dropped.
    switch (event.mType) {
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_SUCC: {
        // The payload is the ArrayList<Userinfo> parsed by CallbackAddVisitUsers.
        mLiveRoomParent.onReceiveVisitUsersUpdateSucc((ArrayList) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_FAIL: {
        // The fail event is posted with a null payload, so the receiver gets null here.
        mLiveRoomParent.onReceiveVisitUsersUpdateFail((ArrayList) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_ROOM_REPORT: {
        mLiveRoomParent.onReceiveRoomReport((RoomReportDetail) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISITUSERS_REPORT: {
        mLiveRoomParent.onReceiveRoomReportUsers(
            (ArrayList) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_TIMER_COUNTDOWN: {
        mLiveRoomParent.onReceiveTimerCountDown();
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_ROOMDETAIL: {
        mLiveRoomParent.onReceiveRoomDetail(
            (LiveRoomDetail) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_DISCUSSUSERS_FINISH: {
        mLiveRoomParent.onReceiveDiscussUsers(
            (ArrayList) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_UPDATE_DISCUSSUSERS: {
        mLiveRoomParent.onReceiveUpdateDiscussUsers(
            (ArrayList) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_VISIT_USERS_FINISH: {
        mLiveRoomParent.onReceiveVisitUsers(
            (ArrayList) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_REVIEW_USERS_FINISH: {
        mLiveRoomParent.onReceiveReviewUsers(
            (ArrayList) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CONFIG_FINISH: {
        mLiveRoomParent.onReceiveConfig(
            (LiveRoomConfig) event.mObject);
        break;
      }
      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_COUNTDOWN_FINISH: {
        mLiveRoomParent.onReceiveCountDown(
            (LiveRoomCountDownItem) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_AUTHOR_FINISH: {
        mLiveRoomParent.onReceiveAuthor(
            (LivePlayDiscussUserItem) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_INIT_FINISHED: {
        mLiveRoomParent.onReceiveInitFinish( );
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_START_MEET: {
        // The payload's command and current second start the meeting timer first, and then the
        // start animation plays.
        LiveRoomCountDownItem item = (LiveRoomCountDownItem) event.mObject;
        mLiveRoomParent.startMeetTimeThread(item.mCommand, item.mCurrentSecond);
        mLiveRoomParent.startMeetStartAnim();
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_SUCC: {
        mLiveRoomParent.onVideoUploadSucc((String) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_FAIL: {
        mLiveRoomParent.onVideoUploadFail((String) event.mObject);
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_NET_ERR: {
        // A network-error event carries no payload; it only makes the receiver refresh.
        mLiveRoomParent.refresh();
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_SUCC: {
        mLiveRoomParent.onChangeAuthorSucc();
        break;
      }

      case LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_FAIL: {
        mLiveRoomParent.onChangeAuthorFail();
        break;
      }

      default:
        break;
    }
  }
}
