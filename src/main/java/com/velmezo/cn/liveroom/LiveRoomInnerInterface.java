/*
 * Declares the calls a live room's inner parts make on their host. These cover state queries (room
 * status, users keyed by int, room detail, the audience and author TextureView players, the
 * discuss controller), starting the update and meet-time threads, the audience join and author
 * connect steps, and callbacks for stream, praise, tread, speak-finish and chat events. The type
 * holds no behaviour, so the order and meaning of the calls rest with the implementer.
 */
package com.velmezo.cn.liveroom;

import android.view.TextureView;

import com.velmezo.cn.login.Userinfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface LiveRoomInnerInterface {
	public void onUserUpdated(LivePlayDiscussUserItem item, int type);
	public void startUpdateThread(int delay, int period);
	public void startMeetTimeThread(int delay, int period);
	public int getRoomStatus();
	/**
	 * Users are keyed by an int, matching the int uid taken by the praise, tread and speak-finish
	 * callbacks.
	 */
	public HashMap<Integer, Userinfo> getAllUsers();
	public LiveRoomDetail getRoomDetail();
	public TextureView getAudiencePlayer();
	public TextureView getAuthorPlayer();
	public LivePlayDiscussController getLivePlayerDiscussController();
	public void noticeAudienceShowApplyView();
	public void audienceRequestJoin();
	public void noticeAudienceHieApplyView();
	public void disconnectToAuthor();
	public void connectToAuthor();
	/**
	 * discussMethod is an int code whose values are defined by the implementer.
	 */
	public void handleAuthorSpeakRequest(int discussMethod);
	/**
	 * The same seq value reaches both the join notice and the handler, so it can pair a request
	 * with its answer.
	 */
	public void handleAudienceJoinRequest(int seq);
	public void noticeAudienceJoinRequest(int seq, String userId, String userName);
	public void noticeStreamStart(String userId, String userName);
	public void noticeStreamStop(String userId, String userName);
	public void onFirstVideoReceived();
	public void onFirstAudioReceived();
	/**
	 * The speak-finish callbacks come in three kinds, by praise, by review and by self; only the
	 * first two name the user.
	 */
	public void onSpeakFinishByPraise(int uid, String userName);
	public void onSpeakFinishByReview(int uid, String userName);
	public void onPraiseReceived(int uid);
	public void onPraiseStopSayReceived(int uid);
	public void onTreadReceived(int uid);
	public void onChangeAuthor(LivePlayDiscussUserItem author);
	/**
	 * Maps a stream id string back to a discuss user, so stream callbacks that carry only ids can
	 * find the person.
	 */
	public LivePlayDiscussUserItem getLivePlayerItemByStreamId(String uniteId);
	public void onReceiveUserMsg(String userName, String userId, String content);
	public void onReceiveRoomPraise();
	public void onReceiveRoomTread();
	public void onReceiveRoomPraiseStopSay();
	public void onTalkFinishReceived();
	public void onReceiveUserStopTextSayMsg(int uid);
	public void onReceiveRoomPraiseStopedSay(String name);
	public void onSpeakFinishBySelf();
	public ArrayList<LivePlayDiscussUserItem> getExpectedDiscussUser();
}
