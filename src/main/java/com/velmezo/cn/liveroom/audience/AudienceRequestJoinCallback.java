package com.velmezo.cn.liveroom.audience;

import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.zego.zegoliveroom.callback.IZegoResponseCallback;

public class AudienceRequestJoinCallback implements IZegoResponseCallback {

    private LiveRoomInnerInterface mInnerInterface;

    public AudienceRequestJoinCallback(LiveRoomInnerInterface innerInterface) {
        mInnerInterface = innerInterface;
    }

    @Override
    public void onResponse(int errCode, String fromUserID, String fromUserName) {
        // This connects on every response, whatever errCode holds, and the apply view is hidden
        // only after connecting.
        mInnerInterface.connectToAuthor();
        mInnerInterface.noticeAudienceHieApplyView();

    }
}
