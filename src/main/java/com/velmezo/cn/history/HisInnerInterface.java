/*
 * Declares what the screen hosting a live room offers to its inner parts: connecting to or leaving
 * the author, routing speak and join requests by list position, reporting stream and apply-view
 * changes, starting timer threads, and reaching the room detail, the discuss controller and the
 * author and audience video surfaces.
 */
package com.velmezo.cn.history;

import android.view.TextureView;

import com.velmezo.cn.liveroom.LivePlayDiscussController;
import com.velmezo.cn.liveroom.LivePlayDiscussUserItem;
import com.velmezo.cn.liveroom.LiveRoomDetail;

public interface HisInnerInterface {

    void connectToAuthor();

    void audienceRequestJoin();

    void disconnectToAuthor();

    void handleAuthorSpeakRequest(int position);

    void handleAudienceJoinRequest(int position);

    void noticeAudienceJoinRequest(int requestIndex, String name, String headerUrl);

    void noticeAudienceShowApplyView();

    void noticeAudienceHieApplyView();

    LiveRoomDetail getRoomDetail();

    void noticeStreamStart(String streamId);

    void noticeStreamStop(String streamId);

    LivePlayDiscussUserItem getLivePlayerItemByStreamId(String streamd);

    LivePlayDiscussController getLivePlayerDiscussController();

    void startUpdateThread(int roomId, int orderId);

    void onTreadReceived();
    void onPraiseReceived();

    void startMeetTimeThread(int sec, int meetId);

    TextureView getAuthorPlayer();

    TextureView getAudiencePlayer();
}
