/*
 * Handles an icon upload response by reading it as ApiResultUploadFile and posting the file URL in
 * a success event. Failures are only reported and post no event.
 */
package com.velmezo.cn.setting;

import android.content.Context;

import com.google.gson.Gson;
import com.velmezo.cn.login.phone.ApiResultUploadFile;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.YoumenController;

import org.greenrobot.eventbus.EventBus;

public class CallbackUserIconUpload extends BaseCallback {
    public CallbackUserIconUpload(Context context) {
        super(context);
    }

    @Override
    public void onHttpFail(int httpCode, Exception e) {
        YoumenController.getInstance().reportErr(mContext, e);
    }

    @Override
    public void onHttpSucc(String response) throws Exception {
        Gson gson = new Gson();
        ApiResultUploadFile uploadFile = gson.fromJson(response,ApiResultUploadFile.class);
        // A response without fileurl posts nothing, so subscribers hear the same as on failure.
        if(uploadFile.getFileurl() != null) {
            EventBus.getDefault().post(new MessageEventMine("event_mine_icon_upload_succ", uploadFile.getFileurl(), 0));
        }
    }

    @Override
    public void onBusinessFail(int businessCode, String msg, Exception e) {
        // No event is posted here, unlike the profile update callback's failure path.
        YoumenController.getInstance().reportErr(mContext, e);
    }
}
