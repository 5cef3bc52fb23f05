/*
 * Turns the outcome of the change-author request into a LiveMessageEvent with no payload. Success
 * logs the response body and posts CHANGEAUTHOR_SUCC. Both HTTP and business failures report the
 * error through YoumenController and post CHANGEAUTHOR_FAIL. LiveMessageDispatcher maps these
 * events to onChangeAuthorSucc and onChangeAuthorFail.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;
import android.util.Log;

import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackChangeAuthor extends BaseCallback {
  public CallbackChangeAuthor(Context ctx) {
    super(ctx);
  }

  @Override
  public void onHttpFail(int statusCode, Exception error) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, error);

    EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_FAIL, null));
  }

  @Override
  public void onHttpSucc(String resStr) throws Exception {
    Log.i("xiangshuyan", "ChangeAuthor callback_create resStr = " + resStr);
    // The body is not parsed; only the fact of success is passed on.
    EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_SUCC, null));
  }

  @Override
  public void onBusinessFail(int errCode, String resStr, Exception e) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, e);
    EventBus.getDefault().post(new LiveMessageEvent(LiveMessageEvent.EVENT_TYPE_LIVE_ROOM_CHANGEAUTHOR_FAIL, null));
  }
}
