/*
 * Immutable message passed over EventBus from the live-room callbacks to LiveMessageDispatcher,
 * made of a type string and an untyped payload. The payload's class depends on the type and is
 * fixed only by how the dispatcher casts it. Examples are an ArrayList for user lists, a
 * RoomReportDetail for a room report, and null for the change-author events.
 */
package com.velmezo.cn.liveroom;

public class LiveMessageEvent {

  /**
   * Every type value must differ from the others, because the dispatcher picks its case by string
   * equality, and duplicate case labels would not compile.
   */
  public static final String EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_SUCC = "event_room_visitusers_update";
  public static final String EVENT_TYPE_LIVE_ROOM_VISITUSERS_UPDATE_FAIL = "event_room_visitusers_update_fail";
  public static final String EVENT_TYPE_LIVE_ROOM_VISITUSERS_REPORT = "event_room_report_users";
  public static final String EVENT_TYPE_LIVE_ROOM_TIMER_COUNTDOWN = "event_room_timer_countdown";

  public static final String EVENT_TYPE_ROOM_REPORT = "event_room_report";

  public static final String EVENT_TYPE_LIVE_ROOM_ROOMDETAIL = "event_room_room_detail";
  public static final String EVENT_TYPE_LIVE_ROOM_DISCUSSUSERS_FINISH = "event_room_discuss_users";
  public static final String EVENT_TYPE_LIVE_ROOM_UPDATE_DISCUSSUSERS = "event_room_update_discuss_users";
  public static final String EVENT_TYPE_LIVE_ROOM_VISIT_USERS_FINISH = "event_room_visit_users";
  public static final String EVENT_TYPE_LIVE_ROOM_REVIEW_USERS_FINISH = "event_room_review_users";
  public static final String EVENT_TYPE_LIVE_ROOM_CONFIG_FINISH = "event_room_config";
  public static final String EVENT_TYPE_LIVE_ROOM_COUNTDOWN_FINISH = "event_room_countdown";
  public static final String EVENT_TYPE_LIVE_ROOM_AUTHOR_FINISH = "event_room_author";
  public static final String EVENT_TYPE_LIVE_ROOM_INIT_FINISHED = "event_room_init_finish";

  public static final String EVENT_TYPE_LIVE_ROOM_START_MEET = "event_room_startmeet";

  // 录制视频上传成功结束的事件
  public static final String EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_SUCC = "event_record_upload_succ";

  public static final String EVENT_TYPE_LIVE_ROOM_RECORD_UPLOAD_FAIL = "event_record_upload_fail";

  public static final String EVENT_TYPE_LIVE_ROOM_NET_ERR = "event_room_neterr" ;

  public static final String EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_SUCC = "event_room_change_author" ;
  public static final String EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_FAIL = "event_room_change_author_fail" ;

  public final String mType;

  /**
   * May be null; the consumer casts it according to mType.
   */
  public final Object mObject;

  public LiveMessageEvent(String type, Object object) {
    this.mType = type;
    this.mObject = object;
  }
}
