/*
 * Callback for room actions whose response is ignored. Success does nothing, and failures are only
 * reported through YoumenController with no event posted, so nothing in the live room learns the
 * outcome.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;

import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

public class CallbackRoomAction extends BaseCallback {
  public CallbackRoomAction (Context ctx){
    super( ctx );
  }

  @Override
  public void onHttpSucc(String resStr) throws Exception {

  }

  @Override
  public void onHttpFail(int statusCode, Exception error) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, error);
  }

  @Override
  public void onBusinessFail(int errCode, String resStr, Exception e) {
    // 上报err信息到友盟
    YoumenController.getInstance().reportErr(mContext, e);
  }

}
