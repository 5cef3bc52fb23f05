/*
 * Declares the callbacks through which network results for a live room reach its screen. These
 * cover config, room detail, the first and updated discuss-user lists, the author, video upload
 * outcomes, countdowns, author-change results, visit and review users, and the room report with
 * per-user actions. A few members start work instead of reporting a result: the meet-time thread,
 * the start animation and refresh.
 */
package com.velmezo.cn.liveroom;

import com.velmezo.cn.liveroom.report.RoomReportDetail;
import com.velmezo.cn.liveroom.report.RoomReportUserAction;
import com.velmezo.cn.login.Userinfo;

import java.util.ArrayList;

public interface LiveRoomNetworkInterface {
	public void onReceiveConfig(LiveRoomConfig detail);
	public void onReceiveRoomDetail(LiveRoomDetail detail);
	public void onReceiveDiscussUsers(ArrayList<LivePlayDiscussUserItem> users);
	public void onReceiveUpdateDiscussUsers(ArrayList<LivePlayDiscussUserItem> users);
	public void onReceiveAuthor(LivePlayDiscussUserItem author);
	/**
	 * Success hands over the remote path; failure hands back the local path that was being
	 * uploaded.
	 */
	public void onVideoUploadSucc(String remoteFilePath);
	public void onVideoUploadFail(String localFilePath);
	public void startMeetTimeThread(int delay, int period);
	public void startMeetStartAnim();
	public void refresh();
	public void onReceiveTimerCountDown();
	public void onReceiveCountDown(LiveRoomCountDownItem item);
	public void onChangeAuthorSucc();
	public void onChangeAuthorFail();
	public void onReceiveInitFinish();
	public void onReceiveVisitUsers(ArrayList<Userinfo> users);
	/**
	 * Success and failure both carry a user list.
	 */
	public void onReceiveVisitUsersUpdateSucc(ArrayList<Userinfo> users);
	public void onReceiveVisitUsersUpdateFail(ArrayList<Userinfo> users);

	public void onReceiveReviewUsers(ArrayList<Userinfo> users);

	public void onReceiveRoomReport(RoomReportDetail detail);
	public void onReceiveRoomReportUsers(ArrayList<RoomReportUserAction> roomReportUsers);
}
