/*
 * Drives the on-screen state of a live discussion room: the author header, two vertical columns of
 * discussion users, two video surfaces and a row of function buttons. The author is held apart
 * from the columns, with a login flag; every other user sits in one of two lists, each drawn by
 * its own adapter. Events such as joins, leaves, speaking changes, votes and connect requests
 * change user items and then call notifyUpdate, which redraws the author, the user count and both
 * adapters, then picks the visible buttons from room status, the current speaker and the current
 * user's role. setAuthorItem must come before addUser, delUser, getItemByUid or cleanConnectFlag,
 * because they read the author item without a null check.
 */
package com.velmezo.cn.liveroom;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.zego.zegoliveroom.entity.ZegoUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Holds references to views found by ID in the given activity's layout, so the activity must have
 * set its content before construction; nothing here inflates or detaches views.
 */
public class LivePlayDiscussController {
	private View mLiveRoomAuthorIconLayout;
	private CircleImageView mLiveRoomAuthorImg;
	private TextView mLiveRoomAuthorName;
	private TextView mLiveRoomAuthorNote;
	private TextureView mLivePlayAuthorPlayer;
	private View mLivePlayAuthorSpeakingLayout;
	private ImageView mLivePlayAuthorSpeaking;
	private TextView mLivePlayAuthorSpeakingTime;
	private TextureView mLivePlayAudiencePlayer;
	private TextView mLivePlayAuthorChooseSpeak;
	private View mLivePlayAuthorSpeakStatusLayout;
	private TextView mLivePlayAuthorPraiseNum;
	private TextView mLivePlayAuthorTreadNum;
	private TextView mLivePlayAuthorPraiseStopSayNum;
	private TextView mLiveStartMeet;
	private TextView mLiveEndMeet;
	private TextView mLiveRoomReviewClose;
	private ImageView mLiveFuncPraise,mLiveFuncTread, mLiveFuncPraiseStopSay, mLiveFuncPhoneOpen,mLiveFuncPhoneClose; // 功能
	private View mLivePlayExit;
	/**
	 * Null until setAuthorItem; compared by uid against every incoming user to route it to the
	 * author header instead of a column.
	 */
	private LivePlayDiscussUserItem mLivePlayAuthorInfo;
	private RecyclerView mLiveMeetDiscussUsersLeftView, mLiveMeetDiscussUsersRightView;
	private ImageView mLiveVideoFrontEndSwitch;
	private TextView mLiveTalkUserNum;
	private LiveRoomInnerInterface mInnerInterface;

	/**
	 * The two column lists never hold the author; their combined size is the discussion user count
	 * used by the count label and the stop-say vote.
	 */
	private ArrayList<LivePlayDiscussUserItem> mDiscussUsersDataLeft;
	private ArrayList<LivePlayDiscussUserItem> mDiscussUsersDataRight;
	private LivePlayDiscussAdapter mLivePlayDiscussAdapterLeft;
	private LivePlayDiscussAdapter mLivePlayDiscussAdapterRight;
	private ImageLoader mImageLoader;

	private View.OnClickListener mClickListener;
	/**
	 * Besides being pushed to both adapters, 3 hides the vote buttons while another user speaks,
	 * and 1 makes showSpeakingFlag clear every connect flag.
	 */
	private int mBusinessRoleType = 2;  /**讨论用户的业务角色*/
	/**
	 * Set by addUser for the author's uid or by notifyUpdate when the current user is the author,
	 * cleared by delUser; when true the author adds one to the user count and the author header is
	 * shown.
	 */
	private boolean mIsLivePlayAuthorLoginIn = false;/**音视频用户的登录状态*/
	/**
	 * Refilled on every notifyUpdateAuthorInfo with the screen position of the praise-count text;
	 * getAuthorIconPos hands out this same array, so holders see later refreshes.
	 */
	private int[] mAuthorPos = new int[2];/**主播小喇叭的座标*/

	private boolean mIsReviewRole = false;/**当前用户是否是回顾的用户*/
	private LiveRoomDetail mLiveRoomDetail;
	/**
	 * Gates only the camera switch button; set through setVideoFlag.
	 */
	private boolean mVideoFlag = false;
	private Context mContext;
	public LivePlayDiscussController(LiveRoomInnerInterface innerCallback, Activity context, View.OnClickListener onClickListener) {
		mInnerInterface = innerCallback;
		mContext = context;
		mClickListener = onClickListener;
		mLiveRoomAuthorIconLayout = context.findViewById(R.id.mLiveRoomAuthorIconLayout);
		mLiveRoomAuthorImg = context.findViewById(R.id.mLiveRoomAuthorImg);
		mLiveRoomAuthorName =context.findViewById(R.id.mLiveRoomAuthorName);
		mLiveRoomAuthorNote = context.findViewById(R.id.mLiveRoomAuthorNote);
		mLivePlayAuthorPlayer = context.findViewById(R.id.mLivePlayAuthorPlayer);
		mLivePlayAuthorSpeakingLayout = context.findViewById(R.id.mLivePlayAuthorSpeakingLayout);
		mLivePlayAuthorSpeaking = context.findViewById(R.id.mLivePlayAuthorSpeaking);
		mLivePlayAuthorSpeakingTime = context.findViewById(R.id.mLivePlayAuthorSpeakingTime);
		mLivePlayAudiencePlayer = context.findViewById(R.id.mLivePlayAudiencePlayer);
		mLivePlayAuthorChooseSpeak = context.findViewById(R.id.mLivePlayAuthorChooseSpeak);
		mLivePlayAuthorSpeakStatusLayout = context.findViewById(R.id.mLivePlayAuthorSpeakStatusLayout);
		mLivePlayAuthorPraiseNum = context.findViewById(R.id.mLivePlayAuthorPraiseNum);
		mLivePlayAuthorTreadNum = context.findViewById(R.id.mLivePlayAuthorTreadNum);
		mLivePlayAuthorPraiseStopSayNum = context.findViewById(R.id.mLivePlayAuthorPraiseStopSayNum);
		mLiveStartMeet = context.findViewById(R.id.mLiveStartMeet);
		mLiveEndMeet = context.findViewById(R.id.mLiveEndMeet);
		mLiveRoomReviewClose = context.findViewById(R.id.mLiveRoomReviewClose); /**回顾则显示回顾结束, 其他显示离开讨论*/
		mLiveFuncPraise = context.findViewById(R.id.mLiveFuncPraise);
		mLiveFuncTread = context.findViewById(R.id.mLiveFuncTread);
		mLiveFuncPraiseStopSay  = context.findViewById(R.id.mLiveFuncPraiseStopSay);
		mLiveFuncPhoneOpen = context.findViewById(R.id.mLiveFuncPhoneOpen);
		mLiveFuncPhoneClose = context.findViewById(R.id.mLiveFuncPhoneClose);
		mLivePlayExit = context.findViewById(R.id.mLivePlayExit);
		mLiveMeetDiscussUsersLeftView = context.findViewById(R.id.mLiveMeetDiscussUsersLeftView);
		mLiveMeetDiscussUsersRightView = context.findViewById(R.id.mLiveMeetDiscussUsersRightView);
		mLiveVideoFrontEndSwitch = context.findViewById(R.id.mLiveVideoFrontEndSwitch);
		mLiveTalkUserNum = context.findViewById(R.id.mLiveTalkUserNum);
		mDiscussUsersDataLeft = new ArrayList<>();
		mDiscussUsersDataRight = new ArrayList<>();
		// Both adapters are built over the column lists and get the same click listener and this
		// controller, differing only in direction.
		mLivePlayDiscussAdapterLeft = new LivePlayDiscussAdapter(mContext, mDiscussUsersDataLeft, mClickListener, this, LivePlayDiscussAdapter.DIRECTION_LEFT);
		mLivePlayDiscussAdapterRight = new LivePlayDiscussAdapter(mContext, mDiscussUsersDataRight, mClickListener, this, LivePlayDiscussAdapter.DIRECTION_RIGHT);


		LinearLayoutManager layoutManagerLeft = new LinearLayoutManager(mContext);
		layoutManagerLeft.setOrientation(LinearLayoutManager.VERTICAL);
		LinearLayoutManager layoutManagerRight = new LinearLayoutManager(mContext);
		layoutManagerRight.setOrientation(LinearLayoutManager.VERTICAL);
		mLiveMeetDiscussUsersLeftView.setLayoutManager(layoutManagerLeft);
		mLiveMeetDiscussUsersLeftView.setAdapter(mLivePlayDiscussAdapterLeft);
		mLiveMeetDiscussUsersRightView.setLayoutManager(layoutManagerRight);
		mLiveMeetDiscussUsersRightView.setAdapter(mLivePlayDiscussAdapterRight);

		mLiveStartMeet.setOnClickListener(mClickListener);
		mLiveEndMeet.setOnClickListener(mClickListener);
		mLivePlayAuthorChooseSpeak.setOnClickListener(mClickListener);
		mLiveFuncPraise.setOnClickListener(mClickListener);
		mLiveFuncTread.setOnClickListener(mClickListener);
		mLiveFuncPraiseStopSay.setOnClickListener(mClickListener);
		mLiveFuncPhoneOpen.setOnClickListener(mClickListener);
		mLiveFuncPhoneClose.setOnClickListener(mClickListener);
		mLivePlayExit.setOnClickListener(mClickListener);
		mLiveRoomReviewClose.setOnClickListener(mClickListener);
		mLiveVideoFrontEndSwitch.setOnClickListener(mClickListener);
		// Loader used for the author avatar in notifyUpdateAuthorInfo.
		mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
	}

	/** 增加用户, 不直接给adapter刷新 */
	public boolean addUser(LivePlayDiscussUserItem user) {
		// Author path: true only on the transition from logged out to logged in, so a repeated
		// join returns false.
		if(user.getUid() == mLivePlayAuthorInfo.getUid()) {
			boolean isAuthorExist = mIsLivePlayAuthorLoginIn;
			mIsLivePlayAuthorLoginIn = true;
			if(isAuthorExist) {
				return false;
			}
			return true;
		} else {
			/**不重复*/
			for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
				if(user.getUid() == mDiscussUsersDataLeft.get(i).getUid()) {
					return false;
				}
			}
			for(int i=0; i<mDiscussUsersDataRight.size(); i++){
				if(user.getUid() == mDiscussUsersDataRight.get(i).getUid()) {
					return false;
				}
			}
			// Keeps the columns balanced, with ties going left: sizes 2 and 2 put the user left,
			// then 3 and 2 put the next one right, so left is never shorter than right and never
			// more than one longer.
			if(mDiscussUsersDataLeft.size() <= mDiscussUsersDataRight.size()) {
				mDiscussUsersDataLeft.add(user);
			} else {
				mDiscussUsersDataRight.add(user);
			}
			return true;
		}
	}


	/**
	 * Removes every column entry with the user's uid, refreshing the matching adapter per removal,
	 * then clears the author flag if the uid is the author's, and ends with a full notifyUpdate.
	 */
	public void delUser(LivePlayDiscussUserItem user) {
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			if(user.getUid() == mDiscussUsersDataLeft.get(i).getUid()) {
				mDiscussUsersDataLeft.remove(i);
				mLivePlayDiscussAdapterLeft.notifyDataSetChanged();
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			if(user.getUid() == mDiscussUsersDataRight.get(i).getUid()) {
				mDiscussUsersDataRight.remove(i);
				mLivePlayDiscussAdapterRight.notifyDataSetChanged();
			}
		}
		if(user.getUid() == mLivePlayAuthorInfo.getUid()) {
			mIsLivePlayAuthorLoginIn = false;
		}
		notifyUpdate();
	}

	/**
	 * Label reads as on-air count over room maximum, for example 2 left plus 3 right plus a
	 * logged-in author gives "6/" then the maximum; it is skipped until setRoomDetail runs, while
	 * both adapters refresh regardless.
	 */
	public void notifyDiscussUserUpdate() {
		if(mLiveRoomDetail != null) {
			int onLiveUserNum = mDiscussUsersDataLeft.size() + mDiscussUsersDataRight.size();
			if (mIsLivePlayAuthorLoginIn) {
				onLiveUserNum += 1;
			}
			String str = String.valueOf(onLiveUserNum) + "/" + mLiveRoomDetail.getMaxUserNum();
			mLiveTalkUserNum.setText(str);
		}
		mLivePlayDiscussAdapterLeft.notifyDataSetChanged();
		mLivePlayDiscussAdapterRight.notifyDataSetChanged();
	}

	public void setAuthorItem(LivePlayDiscussUserItem item) {
		mLivePlayAuthorInfo = item;
	}

	public void setRoomDetail(LiveRoomDetail detail) {
		mLiveRoomDetail = detail;
	}

	public LivePlayDiscussUserItem getAuthorItem() {
		return mLivePlayAuthorInfo;
	}

	/**
	 * Author info and users are redrawn first; the button choices below then override anything
	 * notifyUpdateAuthorInfo hid.
	 */
	public void notifyUpdate() {
		notifyUpdateAuthorInfo();
		notifyDiscussUserUpdate();
		// In room status 2 every action button is hidden and only exit stays visible; the early
		// return also skips the author login correction below.
		if(mInnerInterface.getRoomStatus() == 2) {
			hideStartMeet();
			mLiveEndMeet.setVisibility(View.GONE);
			hidePraise();
			hideTread();
			hidePraiseStopSay();
			hidePhoneCloseState();
			hideVideoFontEndSwitch();
			updatePhoneOpenState(false);
			mLivePlayAuthorChooseSpeak.setVisibility(View.INVISIBLE);
			showExitMeet(true);
			return;
		}

		if (mLivePlayAuthorInfo != null && mLivePlayAuthorInfo.getUid() == GlobalStatus.mUserinfo.getUid()) {
			// Runs before the speaker lookup so the header shows even if the author's join event
			// has not arrived.
			mIsLivePlayAuthorLoginIn = true;/**登陆状态, 避免先收到主播选中, 再收到入会的消息*/
		}
		LivePlayDiscussUserItem statusUser = getCurrentSpeakingItem();
		if(statusUser != null) {
			// Current user is speaking: show hang-up, camera switch (video mode only) and hide
			// exit and all vote buttons.
			if (statusUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
				showPhoneCloseState();
				showExitMeet(false);
				showVideoFrontEndSwitch();
				hidePraiseStopSay();
				hidePraise();
				hideTread();
			} else {
				hidePhoneCloseState();
				hideVideoFontEndSwitch();
				// Another user is speaking: voting is offered unless the role is 3, and exit stays
				// visible.
				if(mBusinessRoleType != 3) {
					showPraise();
					showPraiseStopSay();
					showTread();
				} else {
					hidePraise();
					hidePraiseStopSay();
					hideTread();
				}
				showExitMeet(true);
			}
		} else {
			// Nobody speaking: vote, hang-up and camera switch buttons are hidden, while exit
			// keeps whatever state it had.
			hidePraise();
			hideTread();
			hidePraiseStopSay();
			hidePhoneCloseState();
			hideVideoFontEndSwitch();
		}
	}
	/**
	 * Position capture runs before any branch, so getAuthorIconPos is refreshed even while the
	 * author is logged out.
	 */
	public void notifyUpdateAuthorInfo() { /**只更新主播状态,讨论用户通过adapter更新状态*/
		mLivePlayAuthorPraiseNum.getLocationOnScreen(mAuthorPos);
		if(mIsLivePlayAuthorLoginIn) {
			mLiveRoomAuthorIconLayout.setVisibility(View.VISIBLE);
			// Reads the author item only inside this branch, so a logged-out null author is
			// tolerated here.
			mImageLoader.displayImage(mLivePlayAuthorInfo.getHeadimgurl(), mLiveRoomAuthorImg);
			mLiveRoomAuthorName.setText(mLivePlayAuthorInfo.getName());
			if (mLivePlayAuthorInfo.getUserSpeakingFlag()) {
				mLivePlayAuthorSpeakingLayout.setVisibility(View.VISIBLE);
				mLivePlayAuthorSpeakStatusLayout.setVisibility(View.VISIBLE);
				mLivePlayAuthorPraiseNum.setText(mLivePlayAuthorInfo.getPraiseNum() +"");
				mLivePlayAuthorTreadNum.setText(mLivePlayAuthorInfo.getTreadNum() + "");
				mLivePlayAuthorPraiseStopSayNum.setText(mLivePlayAuthorInfo.getPraiseStopSayNum() + "");
				// Counts and time left are written only while the author speaks; otherwise the
				// hidden layouts keep their old text.
				mLivePlayAuthorSpeakingTime.setText(mLivePlayAuthorInfo.getSpeakTimeLeft() + "");
			} else {
				mLivePlayAuthorSpeakingLayout.setVisibility(View.INVISIBLE);
				mLivePlayAuthorSpeakStatusLayout.setVisibility(View.INVISIBLE);
				// Hidden here even when another user speaks; notifyUpdate re-shows them afterwards
				// when the current user is the speaker.
				hidePhoneCloseState();
				hideVideoFontEndSwitch();
			}
		} else {
			mLiveRoomAuthorIconLayout.setVisibility(View.INVISIBLE);
			mLivePlayAuthorSpeakingLayout.setVisibility(View.INVISIBLE);
			mLivePlayAuthorSpeakStatusLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pushes the role to both adapters, then resets the author controls through initAuthorView.
	 */
	public void setCurrentUserRole(int role) {
		mBusinessRoleType = role;
		mLivePlayDiscussAdapterLeft.setCurrentUserRole(mBusinessRoleType);
		mLivePlayDiscussAdapterRight.setCurrentUserRole(mBusinessRoleType);
		initAuthorView();
	}

	private void initAuthorView() {/**初始化主播的显示和动画*/
		mLivePlayAuthorChooseSpeak.setVisibility(View.GONE);
		mLiveEndMeet.setVisibility(View.GONE);
		hidePraise();
		hideTread();
		hidePraiseStopSay();
		hidePhoneCloseState();
		hideVideoFontEndSwitch();
		// Leaves the choose-speak and end-meet buttons GONE, unlike updateAuthorSpeakFlag(false),
		// which makes choose-speak INVISIBLE.
		updatePhoneOpenState(false);
	}

	/**
	 * Author uid wins first; columns are then searched left before right through isNeed, and null
	 * comes back when nothing matches.
	 */
	public LivePlayDiscussUserItem getItemByUid(int uid) {
		if(uid == mLivePlayAuthorInfo.getUid()) {
			return mLivePlayAuthorInfo;
		}
		LivePlayDiscussUserItem item;
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			item = mDiscussUsersDataLeft.get(i);
			if(item.isNeed(uid)) {
				return item;
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			item = mDiscussUsersDataRight.get(i);
			if(item.isNeed(uid)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Marks only the current user's column entry; if the current user exists only as the author,
	 * no flag is set, though the redraw still runs.
	 */
	public void showLianmai() {/** 收到被选中消息*/
		LivePlayDiscussUserItem tmpUser = null;
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			tmpUser = mDiscussUsersDataLeft.get(i);
			if(tmpUser != null && tmpUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
				tmpUser.setLianmaiFlag(true);
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			tmpUser = mDiscussUsersDataRight.get(i);
			if(tmpUser != null && tmpUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
				tmpUser.setLianmaiFlag(true);
			}
		}
		notifyUpdate();
	}

	/**
	 * While anyone speaks, both requests and replies are dropped with no redraw; uid must be a
	 * decimal string, since Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void onLianmaiRequestReceived(int lianmaiData, String uid, boolean val) { /**收到连麦请求和连麦回应*/
		/**正在讨论主播不接收这2种信息*/
		LivePlayDiscussUserItem statusUser = getCurrentSpeakingItem();
		if(statusUser != null) return;
		LivePlayDiscussUserItem tmpUser = getItemByUid(Integer.parseInt(uid));
		if(tmpUser != null) {
			tmpUser.setLianmaiData(lianmaiData);
		}
		notifyUpdate();
	}

	/**
	 * Wipes connect data and votes for every column user and the author, turns the author speak
	 * controls off, then redraws.
	 */
	public void cleanConnectFlag() {
		LivePlayDiscussUserItem tmpUser = null;
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			tmpUser = mDiscussUsersDataLeft.get(i);
			if(tmpUser != null) {
				tmpUser.clearLianmaiData();
				tmpUser.clearTreadPraise();
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			tmpUser = mDiscussUsersDataRight.get(i);
			if(tmpUser != null) {
				tmpUser.clearLianmaiData();
				tmpUser.clearTreadPraise();
			}
		}
		// This hides exit; the notifyUpdate that follows may show it again when someone else is
		// speaking.
		updateAuthorSpeakFlag(false);
		mLivePlayAuthorInfo.clearTreadPraise();
		notifyUpdate();
	}

	/**
	 * The choose-speak, end-meet and exit buttons always change together.
	 */
	public void updateAuthorSpeakFlag(boolean val) {
		if(val) {
			mLivePlayAuthorChooseSpeak.setVisibility(View.VISIBLE);
			mLiveEndMeet.setVisibility(View.VISIBLE);
			showExitMeet(true);
		} else {
			mLivePlayAuthorChooseSpeak.setVisibility(View.INVISIBLE);
			mLiveEndMeet.setVisibility(View.GONE);
			showExitMeet(false);
		}
	}

	/**
	 * The audience surface is always removed, while the author surface is only ever shown here,
	 * never hidden; showing one surface removes the other.
	 */
	public void showAuthorPlayer(boolean authorFlag) {/** 视频模式已经播放主播或回顾文件*/
		if(authorFlag) {
			mLivePlayAuthorPlayer.setVisibility(View.VISIBLE);
		}
		mLivePlayAudiencePlayer.setVisibility(View.GONE);
	}

	public void hideAuthorPlayer(boolean audioFlag) {/** 结束播放主播或者回顾文件*/
		// Also clears the author speaking flag and triggers a full notifyUpdate via
		// hideAuthorSpeaking.
		mLivePlayAuthorPlayer.setVisibility(View.GONE);
		hideAuthorSpeaking();
	}

	/**
	 * Mirror of showAuthorPlayer with the two surfaces swapped.
	 */
	public void showAudiencePlayer(boolean authorFlag) {
		if(authorFlag) {
			mLivePlayAudiencePlayer.setVisibility(View.VISIBLE);
		}
		mLivePlayAuthorPlayer.setVisibility(View.GONE);
	}

	public void hideAudiencePlayer(boolean audioFlag) {
		mLivePlayAudiencePlayer.setVisibility(View.GONE);
	}
	public TextureView getAuthorPlayer() {
		return mLivePlayAuthorPlayer;
	}

	public TextureView getAudiencePlayer() {
		return mLivePlayAudiencePlayer;
	}

	/**
	 * A null author is skipped, but the redraw still runs.
	 */
	public void showAuthorSpeaking() {
		if(mLivePlayAuthorInfo != null) {
			mLivePlayAuthorInfo.setUserSpeakingFlag(true);
		}
		notifyUpdate();
	}

	public void hideAuthorSpeaking() {
		if(mLivePlayAuthorInfo != null) {
			mLivePlayAuthorInfo.setUserSpeakingFlag(false);
		}
		notifyUpdate();
	}

	/**
	 * Only forwards the id; all join handling lives behind the inner interface.
	 */
	public void allowCodeConnect(int groupCallId) {
		mInnerInterface.handleAudienceJoinRequest(groupCallId); // 允许讨论观众加入房间
	}

	public void allowAuthorSpeak(int groupCallId) {
		mInnerInterface.handleAuthorSpeakRequest(groupCallId); // 主播用户选中讨论用户发言
	}

	/**
	 * A null user returns before any change.
	 */
	public void showSpeakingFlag(boolean authorFlag, LivePlayDiscussUserItem user) {
		if(user == null) return;
		user.setUserSpeakingFlag(authorFlag);
		// cleanConnectFlag also redraws and hides exit, so under role 1 the view is rebuilt twice.
		if(mBusinessRoleType == 1){
			/**清理所有连麦标志*/
			cleanConnectFlag();
		}
		// Each new speaking turn starts with zeroed votes for that user.
		user.clearTreadPraise();
		notifyUpdate();
		// Exit is set after notifyUpdate so this final choice wins: hidden only when the current
		// user starts speaking.
		if(user.getUid() == GlobalStatus.mUserinfo.getUid() && authorFlag) {
			showExitMeet(false);
		} else {
			showExitMeet(true);
		}
	}

	/**
	 * Priority is author, then left top to bottom, then right; if several items are flagged, only
	 * the first found is returned.
	 */
	public LivePlayDiscussUserItem getCurrentSpeakingItem() { /**获取当前正在发言的用户*/
		if(mLivePlayAuthorInfo != null && mLivePlayAuthorInfo.getUserSpeakingFlag()) {
			return mLivePlayAuthorInfo;
		}
		LivePlayDiscussUserItem tmpUser;
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			tmpUser = mDiscussUsersDataLeft.get(i);
			if(tmpUser.getUserSpeakingFlag()) {
				return tmpUser;
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			tmpUser = mDiscussUsersDataRight.get(i);
			if(tmpUser.getUserSpeakingFlag()) {
				return tmpUser;
			}
		}
		return null;
	}

	public int[] getAuthorIconPos() {
		return mAuthorPos;
	}

	/**
	 * All three vote receivers apply to the current speaker, do nothing when nobody speaks, and
	 * redraw on success.
	 */
	public void receivePraise() {/**收到点赞, 点赞数加一*/
		LivePlayDiscussUserItem speakingUser = getCurrentSpeakingItem();
		if (speakingUser == null) return;
		speakingUser.addPraiseNum();
		notifyUpdate();
	}

	public void receiveTread() {/**收到踩, 踩数加一*/
		LivePlayDiscussUserItem speakingUser = getCurrentSpeakingItem();
		if (speakingUser == null) return;
		speakingUser.addTreadNum();
		notifyUpdate();
	}

	public void receivedStopSay() {
		LivePlayDiscussUserItem speakingUser = getCurrentSpeakingItem();
		if (speakingUser == null) return;
		speakingUser.addPraiseStopSayNum();
		notifyUpdate();
	}

	/**
	 * Because the speaker returned is always flagged, the first check reduces to "someone else is
	 * speaking", so true needs the current user to be the speaker.
	 */
	public boolean checkStopSayByPraiseStopSay() { /**打赏停言是一个投票过程, 5个人如果停言人数==2,则停言生效*/
		LivePlayDiscussUserItem speakingUser = getCurrentSpeakingItem();
		if (speakingUser == null) return false;
		if(speakingUser.getUserSpeakingFlag() && speakingUser.getUid() != GlobalStatus.mUserinfo.getUid()) {
			return false;
		}
		int discussUserSize = getDiscussUserSize();
		// Integer division sets the threshold, excluding the author: 4 column users need 2 votes,
		// 3 need 1, and 0 or 1 users need 0, so any count passes.
		return (speakingUser.getPraiseStopSayNum() >= discussUserSize/2);
	}

	/**
	 * The button is always made visible; only its activated state follows the flag.
	 */
	public void showStartMeet(boolean flag) {
		mLiveStartMeet.setVisibility(View.VISIBLE);/**开启语音模型, 开始讨论按钮显示,  初始化状态未激活*/
		if(flag) {
			mLiveStartMeet.setActivated(true);
		} else {
			mLiveStartMeet.setActivated(false);
		}
	}

	public void hideStartMeet() {
		mLiveStartMeet.setVisibility(View.GONE);
	}

	/**
	 * With no speaker, showSpeakingFlag returns at once and only cleanConnectFlag takes effect.
	 */
	public void handleMeetStop() {
		showSpeakingFlag(false, getCurrentSpeakingItem());
		cleanConnectFlag();
	}

	/**
	 * The private show and hide helpers check the current visibility first, so repeated redraws
	 * skip redundant setVisibility calls.
	 */
	private void hidePraise() {/**隐藏点赞*/
		if(mLiveFuncPraise.getVisibility() != View.GONE) {
			mLiveFuncPraise.setVisibility(View.GONE);
		}
	}

	private void hideTread() {/**隐藏踩*/
		if(mLiveFuncTread.getVisibility() != View.GONE) {
			mLiveFuncTread.setVisibility(View.GONE);
		}
	}

	private void showPraise() {/**显示点赞*/
		if(mLiveFuncPraise.getVisibility() != View.VISIBLE) {
			mLiveFuncPraise.setVisibility(View.VISIBLE);
		}
	}
	private void showTread() {/**显示踩*/

		if(mLiveFuncTread.getVisibility() != View.VISIBLE) {
			mLiveFuncTread.setVisibility(View.VISIBLE);
		}
	}

	private void showPraiseStopSay() {/**显示打赏停言,播放者可见*/
		if(mLiveFuncPraiseStopSay.getVisibility() != View.VISIBLE) {
			mLiveFuncPraiseStopSay.setVisibility(View.VISIBLE);
		}
	}

	public void hidePraiseStopSay() {/**隐藏打赏停言*/
		if(mLiveFuncPraiseStopSay.getVisibility() != View.GONE) {
			mLiveFuncPraiseStopSay.setVisibility(View.GONE);
		}
	}

	/**
	 * Within this class it is only called with false, from notifyUpdate's status 2 branch and
	 * initAuthorView.
	 */
	public void updatePhoneOpenState(boolean state) {/**更新打电话*/
		if(state) {
			mLiveFuncPhoneOpen.setVisibility(View.VISIBLE);
		} else {
			mLiveFuncPhoneOpen.setVisibility(View.GONE);
		}
	}

	public void showPhoneCloseState() {/**显示退出正在讨论/连麦*/
		mLiveFuncPhoneClose.setVisibility(View.VISIBLE);
	}

	public void hidePhoneCloseState() {/**隐藏退出正在讨论/连麦*/
		mLiveFuncPhoneClose.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the exit button's layout space, so neighbours do not shift
	 * when it toggles.
	 */
	public void showExitMeet(boolean show) {/**显示退出讨论, 需要讨论*/
		if(show) {

			mLivePlayExit.setVisibility(View.VISIBLE);
		} else {
			mLivePlayExit.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Without a prior setVideoFlag(true) the call leaves the button unchanged.
	 */
	public void showVideoFrontEndSwitch(){
		if(mVideoFlag){/**只有视频模式显示 前后盖摄像头切换按钮*/
			mLiveVideoFrontEndSwitch.setVisibility(View.VISIBLE);
		}
	}

	public void hideVideoFontEndSwitch(){/**只有视频模式显示 前后盖摄像头切换按钮*/
		mLiveVideoFrontEndSwitch.setVisibility(View.INVISIBLE);
	}
	/**
	 * Excludes the author even when logged in, unlike the count label.
	 */
	private int getDiscussUserSize() {/**获取讨论用户的大小*/
		return mDiscussUsersDataRight.size() + mDiscussUsersDataLeft.size();
	}

	/**
	 * Searches only the two columns, so the author's uid returns false unless it also sits in a
	 * column.
	 */
	public boolean checkUserIsDiscussUser(long uid) {
		for(int i=0; i<mDiscussUsersDataLeft.size(); i++){
			if(mDiscussUsersDataLeft.get(i).getUid() == uid) {
				return true;
			}
		}
		for(int i=0; i<mDiscussUsersDataRight.size(); i++){
			if(mDiscussUsersDataRight.get(i).getUid() == uid) {
				return true;
			}
		}
		return false;
	}

	public void setVideoFlag(boolean val) {
		mVideoFlag = val;
	}
	
	public int getBusinessRoleType() {
		return mBusinessRoleType;
	}
	
	public boolean getAuthorLoginStatus() { /**获取用户登陆状态*/
		return mIsLivePlayAuthorLoginIn;
	}

	/**
	 * Review mode shows the close button; otherwise it is INVISIBLE, keeping its space.
	 */
	public void setCurrentRoleIsReviewFlag(boolean val) {
		mIsReviewRole = val;
		if(mIsReviewRole) {
			mLiveRoomReviewClose.setVisibility(View.VISIBLE);
		} else {
			mLiveRoomReviewClose.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Updates the item only, with no redraw; the new value appears on the next notifyUpdate, and
	 * only for the author header here.
	 */
	public void updateCurrentSpeakTimeLeft(int leftTime) {
		LivePlayDiscussUserItem speakingUser = getCurrentSpeakingItem();
		if(speakingUser != null) {
			speakingUser.setSpeakTimeLeft(leftTime);
		}
	}

	/**
	 * Built from the inner interface's expected list, not from the columns held here, keeping its
	 * order; each user gets the name and the uid as a decimal string, and an empty list yields an
	 * empty array.
	 */
	public ZegoUser[] getDiscussUserInZegoType() { /**获取当前讨论用户的zego类型*/
		ArrayList<LivePlayDiscussUserItem> expectedDiscussUserList = mInnerInterface.getExpectedDiscussUser(); /**视训定义的期望讨论用户列表*/
		ZegoUser[] zegoUsers = new ZegoUser[expectedDiscussUserList.size()];
		for(int i=0; i<expectedDiscussUserList.size(); i++){
			LivePlayDiscussUserItem tmpUserInfo = expectedDiscussUserList.get(i);
			ZegoUser tmpUser = new ZegoUser();
			tmpUser.userName = tmpUserInfo.getName();
			tmpUser.userID = Integer.toString(tmpUserInfo.getUid());
			zegoUsers[i] = tmpUser;
		}
		return zegoUsers;
	}
}
