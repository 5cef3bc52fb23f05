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
        // Only an accepted request (errCode 0) connects; the apply view is hidden on any answer.
        if (errCode == 0) {
            mInnerInterface.connectToAuthor();
        }
        mInnerInterface.noticeAudienceHieApplyView();

    }
}
