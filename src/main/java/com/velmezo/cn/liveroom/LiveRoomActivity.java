/*
 * Runs one live discussion room. requestRoomDetail starts loading the room from the server; the
 * onReceive methods store the detail, the config, the author and the user lists;
 * onReceiveInitFinish then fixes the current user's role and logs into the ZegoLiveRoom room
 * through userLogin. Each tick of onReceiveTimerCountDown does nothing until mRoomDetail is set.
 * After that it runs updateRoomStatus and counts down the flag and counter pairs that
 * startUpdateThread arms. Clicks and SDK callbacks send numbered custom commands to the discussion
 * users, post room messages and report "meethandle" operations to the server. The user collections
 * and mRoomDetail are handed to the controllers and callbacks through getters.
 */
package com.velmezo.cn.liveroom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.MessageDispatcher;
import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.anim.AnimController;
import com.velmezo.cn.liveroom.audience.AudienceLivePlayerCallback;
import com.velmezo.cn.liveroom.audience.AudienceLivePublisherCallback;
import com.velmezo.cn.liveroom.audience.AudienceLoginCallback;
import com.velmezo.cn.liveroom.audience.AudienceRequestJoinCallback;
import com.velmezo.cn.liveroom.audience.AudienceRoomCallback;
import com.velmezo.cn.liveroom.author.AuthorLivePublisherCallback;
import com.velmezo.cn.liveroom.author.AuthorLoginCallback;
import com.velmezo.cn.liveroom.author.AuthorRoomCallback;
import com.velmezo.cn.liveroom.author.AuthorSendCustomCommandCallback;
import com.velmezo.cn.liveroom.report.CallbackRoomReport;
import com.velmezo.cn.liveroom.report.ReportController;
import com.velmezo.cn.liveroom.report.RoomReportDetail;
import com.velmezo.cn.liveroom.report.RoomReportUserAction;
import com.velmezo.cn.liveroom.room.ImCallback;
import com.velmezo.cn.liveroom.room.RoomMessageCallback;
import com.velmezo.cn.liveroom.room.RoomTalkController;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.login.webchat.WebChat;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Acts as the hub that the controllers, network callbacks and SDK callbacks call back into. It
 * implements the click listener and both room interfaces, and holds every piece of room state in
 * its own fields.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, LiveRoomNetworkInterface,
        LiveRoomInnerInterface {
    /**
     * Room id taken from the "roomid" intent extra, or 0 when the extra is absent; it is used in
     * most server requests.
     */
    private int mRoomId = 0;
    /**
     * 1 marks the author. onReceiveInitFinish raises it to 1 only for the room owner, so
     * discussers and listeners both keep 2, while the controller is told 3 for listeners.
     * onChangeAuthorSucc and onChangeAuthor switch it at runtime.
     */
    private int mRoleType = 2;

    /**
     * Taken from the LiveManager singleton in init; the same SDK object serves login, publishing,
     * playing and messaging.
     */
    private ZegoLiveRoom mZegoLiveRoom;

    private Utils mUtils;
    /**
     * Room id string passed to loginRoom; Utils builds it from mRoomId.
     */
    private String mRoomIdStr;
    /**
     * Stream id this user publishes on when it joins an author's talk, built from the user's own
     * uid.
     */
    private String mAudienceStreamIdStr;
    /**
     * Stream id of the author, derived from the room owner's uid in onReceiveInitFinish; onDestroy
     * stops playing it for role 2.
     */
    private String mAuthorStreamIdStr;
    /**
     * Stays null until onReceiveRoomDetail; the timer handler returns early while it is null, and
     * most other methods dereference it without a check.
     */
    private LiveRoomDetail mRoomDetail;

    /**
     * Keyed by uid. Both add helpers skip uids already present, so the first Userinfo stored for a
     * uid is kept.
     */
    private HashMap<Integer, Userinfo> mRoomAllUsersData;               //所有的用户数据
    private ArrayList<Userinfo> mRoomExpectedVisitUsersData;         //所有预期的听课者
    private ArrayList<Userinfo> mRoomActVisitUsersData;                //所有显示的听课者
    private ArrayList<LivePlayDiscussUserItem> mRoomExpectedDiscussUserList;      //所有的预定的参与本次讨论的用户
    /**
     * Replaced as a whole by onReceiveReviewUsers each time that list arrives.
     */
    private ArrayList<Userinfo> mRoomReviewUserList;
    /**
     * Supplies the notice thresholds read by updateRoomStatus and the timer handler, so it must
     * arrive before a meeting or a talk starts counting down.
     */
    private LiveRoomConfig mRoomConfig;

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private ImageView mLiveRoomBookImg;
    private TextView mLiveBookNameTheme;
    private ImageView mLiveTalkIcon;
    private ImageView mLivePlayRule;
    private View mLiveCountDownLayout;
    private TextView mLiveMeetCountDownNote;
    private View mRefreshLayout;
    private TextView mMainNetRefresh;

    /**
     * Started in init and destroyed in onDestroy.
     */
    private LiveRoomTimer mLiveRoomTimer;
    private AnimController mAnimController;
    private ShareController mShareController;

    private RoomTalkController mRoomTalkController;           //讨论室信息管理
    private LivePlayDiscussController mLivePlayDiscussController;           //参与讨论的人员信息管理
    private ReportController mReportController;
    private RuleController mRuleController;
    private LivePlayRecordController mRecordController;      //录制发言并上传
    /**
     * Incremented on each stream start heard from others, and pre-incremented when this user
     * starts publishing, so each recording started here gets the next number.
     */
    private int mTalkOrder = 0;                             //本房间已开始的发言数

    /**
     * Created in init and shut down in onDestroy.
     */
    private ThreadPoolExecutor mThreadPool;
    /**
     * Static, so every instance of the activity shares it; init and the author's start click both
     * set it to true.
     */
    public static boolean THREAD_STOP_FLAG = true;
    /**
     * The queue is an unbounded LinkedBlockingQueue, so extra tasks wait in the queue and the pool
     * does not grow past these four core threads.
     */
    private final int CORE_POOL_SIZE = 4;
    private final int MAX_POOL_SIZE = 5;
    private final long KEEP_ALIVE_TIME = 10;

    /**
     * -1 is cancelled, 0 booked and not started, 1 running, 2 ended, as the switch in
     * updateRoomStatus handles them. It is first copied from the room detail, and endMeet or
     * onTalkFinishReceived sets it to 2.
     */
    private int mLiveRoomStatus;

    private boolean mVideoFlag = false;
    private boolean mBeautiFlag = false;
    /**
     * Static index into LIVEROOM_FILTERS. initRoomConfig clamps it into 0 to length minus 1.
     */
    public static int mFilterLevel = 4;
    private int mWhitenLevel = 0;
    private boolean mFrontFlag = false;
    /**
     * True while the clock is inside the window after the booked start in which the author may
     * still start; updateRoomStatus recomputes it on every tick.
     */
    private boolean mCanMeetStartFlag = false;
    /**
     * Set when the author enters a meeting that is already running (status 1). With it set,
     * updateRoomStatus sets mMeetStartFlag instead of offering the start button.
     */
    private boolean mAuthorSecondInFlag = false;
    /**
     * Chooses between the two branches of updateRoomStatus. startUpdateThread type 1 sets it, and
     * it is cleared when the countdown reaches 0 or the meeting ends.
     */
    private boolean mMeetStartFlag = false;
    private boolean mMeetTimeUpFlag = false;
    /**
     * Seconds left in the meeting, seeded by startUpdateThread type 1 and decremented once per
     * tick.
     */
    private int mMeetLeftTimeInSeconds = 0;
    /**
     * Armed by startUpdateThread type 2 with mAnimLeftTimeInSeconds at 0. The next tick therefore
     * clears it, and for the author it notifies the server and starts the author's talk.
     */
    private boolean mAnimFlag = false;
    private int mAnimLeftTimeInSeconds = 0;
    /**
     * Paired with mStartTalkLeftTimeInSeconds; startUpdateThread type 3 arms it and the timer
     * handler counts it down to the end of one speaking turn.
     */
    private boolean mStartTalkFlag = false;
    private int mStartTalkLeftTimeInSeconds = 0;
    /**
     * True while this client publishes its own stream as the speaker; the finish paths in the
     * timer handler close the stream only when it is set.
     */
    private boolean mIsCurrentUserSpeaking = false;
    /**
     * Ticks left before a talk stopped by praise votes is torn down; the timer handler decrements
     * it and tears down at 0.
     */
    private int mPraiseStopSayNoteShowInSeconds = 0;
    /**
     * Ticks before a talk that the speaker ended is torn down; startUpdateThread type 8 sets it to
     * 0, so the teardown comes on the next tick.
     */
    private int mOwnNoteShowInSeconds = 0;
    private boolean mMeetAboutFinishFlag = false;
    private int mMeetAboutFinishSeconds = 0;
    private int mStopSayNum = 0;
    /**
     * Ticks during which mAnimNoteStr is replaced by mNoticeNoteStr; startUpdateThread type 12
     * seeds it.
     */
    private int mShowNoteLeftSeconds;
    /**
     * Set when the speaker has collected enough stop votes. It is cleared together with the other
     * two finish flags when the teardown runs.
     */
    private boolean mFinishTalkByPraiseStopSay = false;
    /**
     * Set by startUpdateThread type 11 together with mFinishTalkByReviewSeconds, which counts down
     * before the teardown runs.
     */
    private boolean mFinishTalkByReview = false;
    private int mFinishTalkByReviewSeconds = 0;
    /**
     * Speaker name used in the finish chat lines. It is filled by the vote path and by
     * onSpeakFinishByReview.
     */
    private String mCurrentSpeakingUserName = "";
    private boolean mFinishTalkBySelf = false;
    /**
     * Note posted to the chat at the end of a tick and then cleared, so a note appears once unless
     * a later tick sets it again.
     */
    private String mAnimNoteStr = "";
    /**
     * Dialog built by showApplyAuthorDialog; it is only dismissed when mApplyDialogShowTime
     * reaches exactly 0.
     */
    private AlertDialog mApplyAuthorDialog;
    /**
     * Ticks left before the apply dialog closes itself. It is 5 when the dialog opens, -1 after a
     * button press, and updateRoomStatus decrements it.
     */
    private int mApplyDialogShowTime = 0;
    /**
     * Set once this user becomes author, so later onChangeAuthor broadcasts are ignored.
     */
    private boolean mNewAuthor = false;
    /**
     * This user's own row in the discussion controller, looked up in onReceiveInitFinish. It is
     * null when the user is not listed there, so each use checks it.
     */
    private LivePlayDiscussUserItem mLivePlayAudience;
    private final int[] LIVEROOM_FILTERS = {0, 2, 11, 13, 6, 4, 10, 12, 8, 1, 3, 9, 5, 7};            // 所有滤镜
    /**
     * mWhitenLevel indexes this table, and the chosen entry is passed to enableBeautifying;
     * initRoomConfig clamps the index into 0 to 3.
     */
    private final int[] LIVEROOM_WHITEN = {1, 2, 3, 5};
    private String mNoticeNoteStr;                 //消息提醒
    /**
     * Screen centre in pixels, computed in init. Every reaction animation flies to it; for
     * example, a 1080 by 1920 screen gives {540, 960}.
     */
    private int[] mMidViewPos = new int[2];
    /**
     * When true, confirming exit hands the room status back through setResult. endMeet,
     * onTalkFinishReceived and the auto-cancel branch set it.
     */
    private boolean mReportFinishFlag = false;
    /**
     * Status handed back on exit: 2 by default, or -1 once updateRoomStatus finds the start window
     * has passed without a start.
     */
    private int mReportFinishStatus = 2;
    /**
     * One-shot flags for the status notes. The first tick in a state posts its note, and later
     * ticks either clear it or repost it only when needNotice allows.
     */
    private boolean mIsCancelShow = false;
    private boolean mIsStopShow = false;
    private boolean mIsStartShow = false;
    private boolean mIsApplyShow = false;
    private boolean mIsAutoCancalShow = false;
    private boolean mIsCanceledShow = false;
    /**
     * Ensures only the first video or audio frame of a speaking turn posts a chat line; stream
     * stops and local closes reset it.
     */
    private boolean mIsFirstFrameShow = false;
    /**
     * Overwritten in init by the "source" extra, which can be null, so exitRoom checks for null
     * before comparing it with "push".
     */
    private String mPageSource = "default";

    @Override
    public void onReceiveCountDown(LiveRoomCountDownItem item) {

    }

     /**
      * The layout has to be set before init, because init looks up its views with findViewById.
      */
     @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.liveplayer);
         init();
     }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Order matters here. Preferences are read before updateZegoLiveRoom applies them, controllers
     * are built before anything reaches them, and the timer is already ticking when the room
     * detail request goes out; the timer ignores ticks until the detail arrives.
     */
    private void init() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent intent = getIntent();
        // A missing extra leaves room id 0, which is still sent to the server as is.
        mRoomId = intent.getIntExtra("roomid", 0);
        mPageSource = intent.getStringExtra("source");
        Log.i("xiangshuyan","mPageSource = "+mPageSource);
        mRoomIdStr = Utils.getInstance().getRoomIdStr(mRoomId);
        // Needs GlobalStatus.mUserinfo to be set before this activity opens; its uid names this
        // user's own join stream.
        mAudienceStreamIdStr = Utils.getInstance().getStreamLianMainIdStr(GlobalStatus.mUserinfo.getUid());
        mUtils = Utils.getInstance();
        mRoomDetail = null;
        mRoomAllUsersData = new HashMap<>();
        mRoomExpectedVisitUsersData = new ArrayList<>();
        mRoomActVisitUsersData = new ArrayList<>();
        mRoomExpectedDiscussUserList = new ArrayList<>();
        mRoomReviewUserList = new ArrayList<>();
        mLiveRoomBookImg = findViewById(R.id.mLiveRoomBookImg);
        mLiveBookNameTheme = findViewById(R.id.mLiveBookNameTheme);
        mLiveTalkIcon = findViewById(R.id.mLiveTalkIcon);
        mLivePlayRule = findViewById(R.id.mLivePlayRule);
        mLiveMeetCountDownNote = findViewById(R.id.mLiveMeetCountDownNote);
        mLiveCountDownLayout = findViewById(R.id.mLiveCountDownLayout);
        mRefreshLayout = findViewById(R.id.mRefreshLayout);
        mMainNetRefresh = findViewById(R.id.mMainNetRefresh);
        // Registered here and unregistered in onDestroy.
        WebChat.getInstance().registWx(this);
        //初始化直播SDK
        mZegoLiveRoom = LiveManager.getInstance().getZegoLiveRoom();
        mZegoLiveRoom.setRoomConfig(true, true);
        // initRoomConfig must run first, because updateZegoLiveRoom reads the video, front-camera
        // and beauty flags it sets.
        initRoomConfig();
        updateZegoLiveRoom();
        mInflater = LayoutInflater.from(this);
        mReportController = new ReportController(this, mInflater);
        mLivePlayDiscussController = new LivePlayDiscussController(this, this, this);
        // Passes the final video flag, which initRoomConfig has already settled.
        mLivePlayDiscussController.setVideoFlag(mVideoFlag);
        mRuleController = new RuleController(this);
        mRecordController = new LivePlayRecordController(this);
        mShareController = new ShareController(this);
        // Only the rule and refresh buttons are wired here; the other ids handled in onClick get
        // this listener elsewhere.
        mLivePlayRule.setOnClickListener(this);
        mMainNetRefresh.setOnClickListener(this);
        mRoomTalkController = new RoomTalkController(this, mRoomId);
        mLiveRoomTimer = new LiveRoomTimer();
        // Ticks start before any data arrives; onReceiveTimerCountDown returns until mRoomDetail
        // is set.
        mLiveRoomTimer.start();
        mImageLoader = OwnImageContainer.getInstance(this).getImageLoader();
        THREAD_STOP_FLAG = true;
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
        // Both dispatchers get this activity as their live-room parent, so messages routed through
        // them reach this instance.
        MessageDispatcher.getInstance().setLiveRoomParent(this);
        mAnimController = new AnimController(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mMidViewPos[0] = dm.widthPixels / 2;
        mMidViewPos[1] = dm.heightPixels / 2;
        mReportFinishFlag = false;
        // Must be paired with the unregister in onDestroy, because EventBus refuses to register
        // the same subscriber object twice.
        EventBus.getDefault().register(LiveMessageDispatcher.getInstance());
        // Activated means the next click on the rule button opens the rule view.
        mLivePlayRule.setActivated(true);
        LiveMessageDispatcher.getInstance().setLiveRoomParent(this);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //开始获取房间详情信息
        requestRoomDetail();
        // Records the page entry together with the page source it came from.
        YoumenController.getInstance().getYoumenObject().addSource(mPageSource).commit(this, "PageLiveRoom");
    }

    /**
     * Also called again from the refresh button after a failed load. Builds the common "meet" URL
     * with action "roomdetail" and the room id, and hands the answer to LiveRoomDetailCallback.
     */
    private void requestRoomDetail(){
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "roomdetail");
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new LiveRoomDetailCallback(this));
    }

    /**
     * Reads saved settings and clamps the indexes. For example, a saved filter of 20 with 14
     * filters, or of -1, falls back to 0; the whiten index is clamped the same way against 4
     * entries.
     */
    private void initRoomConfig() {
        mFilterLevel = SharedController.getInstance().getInt("set_video_filter");
        if (mFilterLevel < 0 || mFilterLevel >= LIVEROOM_FILTERS.length) {
            mFilterLevel = 0;
        }
        mVideoFlag = SharedController.getInstance().getBooleanInDefault("set_video_switch", true);
        mVideoFlag = false;
        // Front camera, beauty and whitening settings are read only when video is on; otherwise
        // they keep their field defaults.
        if (mVideoFlag) {
            mFrontFlag = SharedController.getInstance().getBooleanInDefault("set_video_front_camera", true);
            mBeautiFlag = SharedController.getInstance().getBooleanInDefault("set_beauti_switch", true);
            if (mBeautiFlag) {
                mWhitenLevel = SharedController.getInstance().getInt("set_video_whiten_factor");
                if (mWhitenLevel < 0 || mWhitenLevel >= LIVEROOM_WHITEN.length) {
                    mWhitenLevel = 0;
                }
            }
        }
    }

    /**
     * Routes every clickable view in the room by id. Reaction buttons play an animation, send a
     * custom command to the discussion users and post a room message; role-gated actions check
     * mRoleType first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLivePlayExit) {
            exitRoom();
        } else if (v.getId() == R.id.mLiveStartMeet) {
            // The start button works only while activated, and only the author (role 1) starts the
            // meeting from it.
            if (!v.isActivated()) {
                return;
            }
            if (mRoleType == 1) {
                THREAD_STOP_FLAG = true;
                authorStartMeet();
            }
        } else if (v.getId() == R.id.mLivePlayDiscussChooseSpeak) {
            if (mRoleType == 1) {
                // The view's tag under this key holds the join request code, which the controller
                // uses to accept that request.
                int requestCode = (int) v.getTag(R.string.live_apply_author);
                mLivePlayDiscussController.allowCodeConnect(requestCode);
            }
        } else if (v.getId() == R.id.mLiveFuncPraise) {
            //点赞 - 播放动画 - 告诉其他人 + 房间发言
            int[] toPlace = mMidViewPos;
            // The animation flies from the button's on-screen location to the screen centre.
            int[] fromPlace = new int[2];
            v.getLocationOnScreen(fromPlace);
            mAnimController.startPraiseAnimation(fromPlace, toPlace);
            // Command 5 tells the discussion users about the praise. The local chat line is added
            // directly, since this client is not relying on its own command to add it.
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(5, ""),
                    new AuthorSendCustomCommandCallback(this));
            onReceiveRoomPraise();
            YoumenController.getInstance().getYoumenObject().addButton("RoomPraise").addType
                    ("roomid_" + mRoomId).commit(this, "PageLiveRoom");

            // Posts an event to the whole room with the same 1, 100 arguments that every event
            // message here uses; chat text goes out with 1, 1 in sendChatMsg instead.
            mZegoLiveRoom.sendRoomMessage(1, 100, "praise", new RoomMessageCallback
                    (this));
        } else if (v.getId() == R.id.mLiveFuncTread) {
            //踩 - 播放动画 - 告诉其他人
            int[] toPlace = mMidViewPos;
            int[] fromPlace = new int[2];
            v.getLocationOnScreen(fromPlace);
            mAnimController.startTreadAnimation(fromPlace, toPlace);
            // Same sequence as praise, but with command 6 and the "tread" message; the local chat
            // line is added after the broadcast.
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(6, ""),
                    new AuthorSendCustomCommandCallback(this));
            mZegoLiveRoom.sendRoomMessage(1, 100, "tread", new RoomMessageCallback
                    (this));
            onReceiveRoomTread();
            YoumenController.getInstance().getYoumenObject().addButton("RoomTread").addType
                    ("roomid_" + mRoomId).commit(this, "PageLiveRoom");
        } else if (v.getId() == R.id.mLiveFuncPraiseStopSay) {
            //告诉其他人 - 播放动画 - 播放说话互动效果
            int[] toPlace = mMidViewPos;
            int[] fromPlace = new int[2];
            v.getLocationOnScreen(fromPlace);
            mAnimController.startPraiseStopSayAnimation(fromPlace, toPlace);
            // Command 9 is the stop-speaking vote. startUpdateThread type 9 records it, and the
            // vote button is hidden after this click.
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(9, ""),
                    new AuthorSendCustomCommandCallback(this));
            startUpdateThread(9, mRoomDetail.getTreadAnimTime());
            mLivePlayDiscussController.hidePraiseStopSay();
            mZegoLiveRoom.sendRoomMessage(1, 100, "praisestopsay", new
                    RoomMessageCallback(this));
            onReceiveRoomPraiseStopSay();
            YoumenController.getInstance().getYoumenObject().addButton("RoomPraiseStopSay").addType
                    ("roomid_" + mRoomId).commit(this, "PageLiveRoom");
        } else if (v.getId() == R.id.mLivePlayAuthorChooseSpeak) {
            // The author picks itself to speak; the uid argument is not used by
            // handleAuthorSpeakRequest.
            handleAuthorSpeakRequest(0);
        } else if (v.getId() == R.id.mLiveEndMeet) {
            showEndMeetDialog();
        } else if (v.getId() == R.id.mLiveVideoFrontEndSwitch) {
            // Flips between front and back camera and applies the change right away.
            mFrontFlag = !mFrontFlag;
            mZegoLiveRoom.setFrontCam(mFrontFlag);
        } else if (v.getId() == R.id.mLivePlayPopupExit) {
            mReportController.hideReport();
        } else if (v.getId() == R.id.mLiveFuncPhoneOpen) {
            // Flies the animation towards the author's icon, asks to join the author's talk, and
            // hides the join button so the request is not sent again.
            int[] toPlace = mLivePlayDiscussController.getAuthorIconPos();
            int[] fromPlace = new int[2];
            v.getLocationOnScreen(fromPlace);
            mAnimController.startPhoneOpenAnimation(fromPlace, toPlace);
            audienceRequestJoin();
            mLivePlayDiscussController.updatePhoneOpenState(false);
        } else if (v.getId() == R.id.mLiveFuncPhoneClose) {
            // Command 8 means the speaker ends its own talk. startUpdateThread type 8 leaves the
            // note counter at 0, so the next tick closes the stream.
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(8, ""),
                    new AuthorSendCustomCommandCallback(this));
            startUpdateThread(8, mRoomDetail.getTreadAnimTime());
            mLivePlayDiscussController.hidePhoneCloseState();
            mLivePlayDiscussController.showExitMeet(true);
        } else if (v.getId() == R.id.mLiveRoomReviewClose) {
            // Command 11 ends the current talk by review, and the local review countdown starts
            // from the tread animation time.
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(11, ""),
                    new AuthorSendCustomCommandCallback(this));
            startUpdateThread(11, mRoomDetail.getTreadAnimTime());
        } else if (v.getId() == R.id.mLivePlayRule) {
            // The activated state says which way the toggle goes; showRoleDialog and
            // hideRoleDialog flip it back.
            if (v.isActivated()) {
                showRoleDialog();
            } else {
                hideRoleDialog();
            }
        } else if (v.getId() == R.id.mMainNetRefresh) {
            requestRoomDetail();
        } else if (v.getId() == R.id.mLiveSend) {
            if (v.isActivated()) {
                // The pending text is read and sent before handleSendClick runs with the user's
                // business role.
                sendChatMsg(mRoomTalkController.getAboutSendMsg());
                mRoomTalkController.handleSendClick(mLivePlayDiscussController.getBusinessRoleType());
            }
        } else if (v.getId() == R.id.mLiveShare) {
            mShareController.show();
        } else if (v.getId() == R.id.mLivePlayStopSay) {
            mIsFirstFrameShow = false;
            mRoomTalkController.addSysMsg(GlobalStatus.mUserinfo.getName() + getString(R.string.live_room_one_stop_talk));
            // The tag holds the uid of the user being stopped from chatting. If that uid is not in
            // mRoomAllUsersData, nothing beyond the first chat line happens.
            int uid = (int) v.getTag(R.string.live_room_uid);
            Userinfo item = mRoomAllUsersData.get(uid);
            if (item != null) {
                YoumenController.getInstance().getYoumenObject().addButton("ReviewStopTextMsg")
                        .addType("roomid_" + mRoomId).commit(this, "PageLiveRoom");
                mRoomTalkController.addUserStopTextSayMsg(item.getName());
                // The message text carries the target uid, for example "stopsay_42", so receivers
                // can find the user to mute.
                mZegoLiveRoom.sendRoomMessage(1, 100, "stopsay_" + uid,
                        new RoomMessageCallback(this));
            }
        }
    }

    /**
     * Notifies the server and then does the same local teardown as onTalkFinishReceived. flag true
     * also broadcasts command 7 and a "logout" room message; the end dialog passes true, while the
     * timer passes false when the author's countdown runs out.
     */
    private void endMeet(boolean flag) {
        noticeServerEndMeet();
        if (flag) {
            mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(7, ""),
                    new AuthorSendCustomCommandCallback(this));
            mZegoLiveRoom.sendRoomMessage(1, 100, "logout", new RoomMessageCallback
                    (this));
        }
        // Status 2 makes updateRoomStatus stop in its ended case and makes noticeStreamStop return
        // early.
        mLiveRoomStatus = 2;
        mMeetStartFlag = false;
        requestEndData();
        mLivePlayDiscussController.handleMeetStop();
        mReportFinishFlag = true;
    }

    /**
     * Also resets the close countdown to 3 ticks, and hands the same detail object to the
     * discussion and record controllers.
     */
    @Override
    public void onReceiveRoomDetail(LiveRoomDetail item) {
        mRoomDetail = item;
        mMeetAboutFinishSeconds = 3;
        mLivePlayDiscussController.setRoomDetail(mRoomDetail);
        mRecordController.setRoomDetail(mRoomDetail);
    }

    @Override
    public void onReceiveVisitUsers(ArrayList<Userinfo> users) {
        // Appends without de-duplication. The all-users map keeps the first entry per uid.
        mRoomExpectedVisitUsersData.addAll(users);
        addUserArrToAllUser(users);
    }

    @Override
    public void onReceiveDiscussUsers(ArrayList<LivePlayDiscussUserItem> users) {
        mRoomExpectedDiscussUserList.addAll(users);
        for (int i = 0; i < users.size(); i++) {
            addUserToAllUser(users.get(i));
        }
        // The current user is added too, so lookups of its own uid, such as a stop-chat message
        // aimed at it, find an entry.
        addUserToAllUser(GlobalStatus.mUserinfo);
    }

    @Override
    public void onReceiveUpdateDiscussUsers(ArrayList<LivePlayDiscussUserItem> users) {
        for (int i = 0; i < users.size(); i++) {
            LivePlayDiscussUserItem item = users.get(i);
            boolean hasFlag = false;
            for (int j = 0; j < mRoomExpectedDiscussUserList.size(); j++) {
                if (mRoomExpectedDiscussUserList.get(j).getUid() == item.getUid()) {
                    hasFlag = true;
                    break;
                }
            }
            if (!hasFlag) {
                mRoomExpectedDiscussUserList.add(item);
            }
        }
        //更新现有的听课者
        for (int i = 0; i < mRoomActVisitUsersData.size(); i++) {
            // Example: listeners [A, B, C] with B now a discusser. At i = 1, B is removed, leaving
            // [A, C]. onUserUpdated finds B in the expected list and adds it to the controller,
            // and i-- lets the next pass look at C.
            Userinfo user = mRoomActVisitUsersData.get(i);
            boolean needUpdateFlag = false;
            for (int j = 0; j < mRoomExpectedDiscussUserList.size(); j++) {
                LivePlayDiscussUserItem item = mRoomExpectedDiscussUserList.get(j);
                if (user.getUid() == item.getUid()) {
                    //确定需要更新信息，并删除活动的听课用户
                    mRoomActVisitUsersData.remove(user);
                    needUpdateFlag = true;
                    break;
                }
            }
            if (needUpdateFlag) {
                //更新动画，并删除预期用户
                onUserUpdated(new LivePlayDiscussUserItem(user), 1);
                //当前项已被删除，下标回退以免跳过下一位
                i--;
            }
        }
    }

    @Override
    public void onReceiveReviewUsers(ArrayList<Userinfo> users) {
        // The list is replaced, not merged. A user dropped from review is not switched back
        // through setCurrentUserIsReview here.
        mRoomReviewUserList.clear();
        mRoomReviewUserList.addAll(users);
        for (int i = 0; i < mRoomReviewUserList.size(); i++) {
            // Returns on the first match, so the false flag below is set only when the current
            // user is absent from the list.
            if (mRoomReviewUserList.get(i).getUid() == GlobalStatus.mUserinfo.getUid()) {
                mLivePlayDiscussController.setCurrentRoleIsReviewFlag(true);
                mRoomTalkController.setCurrentUserIsReview();
                return;
            }
        }
        mLivePlayDiscussController.setCurrentRoleIsReviewFlag(false);
    }

    @Override
    public void onReceiveConfig(LiveRoomConfig item) {
        // Stored for the notice thresholds read in updateRoomStatus and the timer handler.
        mRoomConfig = item;
    }

    @Override
    public void onReceiveAuthor(LivePlayDiscussUserItem item) {
        // The author is registered in the controller, in the all-users map and in the expected
        // discussers, so getCurrentUserExpectedDiscuss finds it by uid.
        mLivePlayDiscussController.setAuthorItem(item);
        addUserToAllUser(item);
        mRoomExpectedDiscussUserList.add(item);
    }

    @Override
    public void onReceiveInitFinish() {
        //显示封面
        mRoomTalkController.addSysMsg("欢迎您参加《" + mRoomDetail.getBookName() + "》主题为" + "《" + mRoomDetail
                .getTheme() + "》的讨论，讨论要求为：" + mRoomDetail.getNote() +
                getString(R.string.live_room_first_msg_end));
        // Hides the retry layout that refresh shows after a failed load.
        mRefreshLayout.setVisibility(View.INVISIBLE);
        mImageLoader.displayImage(mRoomDetail.getBookImg(), mLiveRoomBookImg);
        mShareController.setThemeBook(mRoomDetail.getTheme(), mRoomDetail.getBookName());
        mLiveTalkIcon.setVisibility(View.VISIBLE);
        mLiveBookNameTheme.setText(mRoomDetail.getTheme());
        // Built from the room owner's uid; it is the stream that role 2 stops playing in
        // onDestroy.
        mAuthorStreamIdStr = Utils.getInstance().getStreamIdStr(mRoomDetail.getUid());
        //更新当前用户的身份信息
        LivePlayDiscussUserItem item = new LivePlayDiscussUserItem(GlobalStatus.mUserinfo);
        // Goes through the normal join path, so the user lands in the discussion controller if
        // expected, or among the listeners otherwise.
        onUserUpdated(item, 1);
        int roleType;
        // Role codes: 1 for the room owner, 2 for an expected discusser, 3 for a listener. Only
        // the owner case changes mRoleType.
        if (GlobalStatus.mUserinfo.getUid() == mRoomDetail.getUid()) {
            //当前是主播
            mRoleType = 1;
            roleType = 1;
        } else {
            if (mLivePlayDiscussController.checkUserIsDiscussUser(GlobalStatus.mUserinfo.getUid())) {
                //参与讨论者
                roleType = 2;
            } else {
                //听课者
                roleType = 3;
            }
        }
        mLivePlayDiscussController.notifyUpdate();
        // Looked up after notifyUpdate, which runs after onUserUpdated has added the user; it is
        // null for a listener, whom the controller does not hold.
        mLivePlayAudience = mLivePlayDiscussController.getItemByUid(GlobalStatus.mUserinfo.getUid());
        mLivePlayDiscussController.setCurrentUserRole(roleType);
        mLiveRoomStatus = mRoomDetail.getStatus();
        //登录房间
        userLogin();
    }

    @Override
    public void refresh() {
        // Shows the retry layout; the next successful init hides it again.
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 更新房间状态
     */
    private void updateRoomStatus() {
        if (mMeetStartFlag) {
            // The counter is decremented before it is formatted, so the value shown is the time
            // left after this tick. At 0 (below it when entered past the meeting's length) each
            // client ends the meeting by itself; the author alone also notifies the server through
            // endMeet(false).
            mMeetLeftTimeInSeconds--;
            String countDown = mUtils.getTimeStrSplitBySecond(mMeetLeftTimeInSeconds);
            // Example with a notice time of 30: at 29 seconds left the chat gets "ends in 29
            // seconds", and at 0 the note is empty and the meeting closes.
            if (mMeetLeftTimeInSeconds <= mRoomConfig.getMeetStopNoticeTime()) {
                if (mMeetLeftTimeInSeconds > 0) {
                    mAnimNoteStr = "感谢您参与本次讨论，本次讨论即将在" + mMeetLeftTimeInSeconds + "秒后结束";
                } else {
                    mAnimNoteStr = "";
                }
                if (mMeetLeftTimeInSeconds <= 0) {
                    //讨论结束
                    mMeetStartFlag = false;
                    if (mRoleType == 1) {
                        //主播，关闭语音和视频
                        endMeet(false);
                        if (mStartTalkFlag) {
                            mStartTalkFlag = false;
                            mIsCurrentUserSpeaking = false;
                            closeAuthorPicAudio();
                        }
                    } else {
                        //停止发言
                        mStartTalkFlag = false;
                        if (mLivePlayAudience != null && mLivePlayAudience.getUserSpeakingFlag()) {
                            disconnectToAuthor();
                        }
                        onTalkFinishReceived();
                    }
                    countDown = "";
                }
                mLiveMeetCountDownNote.setText("");
            }else{
                mLiveMeetCountDownNote.setText(countDown);
            }
            mLiveCountDownLayout.setVisibility(View.VISIBLE);
            // This last setText decides what shows: the formatted time while running, or an empty
            // text once the countdown reached 0.
            mLiveMeetCountDownNote.setText(countDown);
        } else {
            mLiveCountDownLayout.setVisibility(View.INVISIBLE);
            long currentStartTimeInMillSecond = mRoomDetail.getStime();
            long currentTimeInMillSecond = Calendar.getInstance().getTimeInMillis();
            // Positive before the booked start time, and negative once it has passed.
            long timeLeftInMillSecond = currentStartTimeInMillSecond - currentTimeInMillSecond;
            int timeLeftInMinute = Utils.getInstance().getMinutesByMillSecond(timeLeftInMillSecond);
            int timeLeftInSecond = Utils.getInstance().getSecondsByMillSecond(timeLeftInMillSecond);
            switch (mLiveRoomStatus) {
                case -1:
                    //已经取消
                    mAnimNoteStr = "讨论已经取消，请您参与其它讨论";
                    mRoomTalkController.hideInput();
                    // First tick in this state posts the cancel note; later ticks clear it, so it
                    // is shown once. The return skips the button updates at the end.
                    if (!mIsCancelShow) {
                        mIsCancelShow = true;
                    } else {
                        mAnimNoteStr = "";
                    }
                    mCanMeetStartFlag = false;
                    mAuthorSecondInFlag = false;
                    return;
                case 0:
                    //已经预定，但是时间没有到
                    if (currentStartTimeInMillSecond > currentTimeInMillSecond) {
                        long timeGap = timeLeftInMillSecond / 1000;
                        // The discussion list is refreshed on the tick whose whole seconds to the
                        // start equal the gap; for example, with a gap of 300 it is the tick 300
                        // seconds before the start.
                        if ((int) timeGap == mRoomDetail.getMeetSonIngGap()) {
                            updateDiscussList();
                        }
                        String noteStr = Utils.getInstance().getHourSecondStrByMillSecond(timeLeftInMillSecond);
                        // The first tick always posts the countdown; after that, needNotice
                        // decides from the minutes and seconds whether to repeat it.
                        if (Utils.getInstance().needNotice(timeLeftInMinute, timeLeftInSecond) || !mIsStartShow) {
                            mAnimNoteStr = "讨论" + noteStr + "后开始";
                            mIsStartShow = true;
                        }
                        mCanMeetStartFlag = false;
                    } else if ((currentStartTimeInMillSecond < currentTimeInMillSecond) &&
                            (currentStartTimeInMillSecond + mRoomDetail.getMeetSonIngGap() * 1000 >
                                    currentTimeInMillSecond)) {
                        //刚好开始讨论，可以进房间了
                        long leftGapSecond = currentStartTimeInMillSecond + mRoomDetail.getMeetSonIngGap() * 1000 -
                                currentTimeInMillSecond;
                        // getMeetApplyAuthorTime is subtracted from the elapsed milliseconds, so
                        // it is in milliseconds here. Example: an apply time of 300000 with 120000
                        // elapsed leaves 180000.
                        long canApplyAuthorLeftSecond = mRoomDetail.getMeetApplyAuthorTime() - (currentTimeInMillSecond -
                                currentStartTimeInMillSecond);
                        int leftMinuteSecondApply = Utils.getInstance().getMinutesByMillSecond(canApplyAuthorLeftSecond);
                        int leftSecondSecondApply = Utils.getInstance().getSecondsByMillSecond(canApplyAuthorLeftSecond);
                        int leftMinuteSecondFinal = Utils.getInstance().getMinutesByMillSecond(leftGapSecond);
                        int leftSecondSecondFinal = Utils.getInstance().getSecondsByMillSecond(leftGapSecond);
                        if (mRoleType == 1) {
                            // While others cannot yet apply, the author is told how long it has;
                            // after that it is told how long until auto-cancel.
                            if (canApplyAuthorLeftSecond <= mRoomDetail.getMeetApplyAuthorTime() &&
                                    canApplyAuthorLeftSecond > 0) {
                                String noteStr = "若您" + Utils.getInstance().getHourSecondStrByMillSecond(canApplyAuthorLeftSecond) +
                                        "内不开始讨论，其他讨论者可以申请成为房主";
                                if (!mIsApplyShow || Utils.getInstance().needNotice(leftMinuteSecondApply,
                                        leftSecondSecondApply)) {
                                    mAnimNoteStr = noteStr;
                                    mIsApplyShow = true;
                                }
                            } else {
                                String noteStr = "请您点击开始讨论，否则讨论" + Utils.getInstance()
                                        .getHourSecondStrByMillSecond(leftGapSecond) + "后自动取消";
                                if (!mIsAutoCancalShow || Utils.getInstance().needNotice(leftMinuteSecondFinal,
                                        leftSecondSecondFinal)) {
                                    mAnimNoteStr = noteStr;
                                    mIsAutoCancalShow = true;
                                }
                            }
                        } else if (mLivePlayDiscussController.getBusinessRoleType() == 3) {
                            if (!mIsAutoCancalShow || Utils.getInstance().needNotice(leftMinuteSecondFinal,
                                    leftSecondSecondFinal)) {
                                mAnimNoteStr = "等待房主开始讨论，若房主" + Utils.getInstance().getHourSecondStrByMillSecond
                                        (leftGapSecond) + "内不开始，本讨论将自动取消";
                                mIsAutoCancalShow = true;
                            }
                        } else {
                            if (canApplyAuthorLeftSecond <= mRoomDetail.getMeetApplyAuthorTime() &&
                                    canApplyAuthorLeftSecond > 0) {
                                if (!mIsApplyShow || Utils.getInstance().needNotice(leftMinuteSecondApply,
                                        leftSecondSecondApply)) {
                                    mIsApplyShow = true;
                                    mAnimNoteStr = "若房主" + Utils.getInstance()
                                            .getHourSecondStrByMillSecond(canApplyAuthorLeftSecond) + "内不开始讨论，您可以申请成为房主";
                                }
                            } else {
                                // Long division truncates toward zero, so any value from -999 to
                                // 999 milliseconds opens the dialog, at the second the apply
                                // window closes.
                                if ((int) (canApplyAuthorLeftSecond / 1000) == 0) {
                                    showApplyAuthorDialog();
                                } else if (mApplyDialogShowTime >= 0) {
                                    mApplyDialogShowTime--;
                                    if (mApplyDialogShowTime == 0) {
                                        if (mApplyAuthorDialog.isShowing()) {
                                            mApplyAuthorDialog.dismiss();
                                        }
                                    }
                                } else {
                                    String noteStr = "等待房主开始讨论，若房主" + Utils.getInstance().getHourSecondStrByMillSecond
                                            (leftGapSecond) + "内不开始，本讨论将自动取消";
                                    if (!mIsAutoCancalShow || Utils.getInstance().needNotice(leftMinuteSecondFinal,
                                            leftSecondSecondFinal)) {
                                        mAnimNoteStr = noteStr;
                                        mIsAutoCancalShow = true;
                                    }
                                }
                            }
                        }
                        // Inside the window the author may start, so the button logic below offers
                        // the start button.
                        mCanMeetStartFlag = true;
                    } else {
                        mCanMeetStartFlag = false;
                        // The window has passed: the meeting counts as auto-cancelled, and -1 is
                        // the status returned on exit.
                        mReportFinishFlag = true;
                        if (!mIsCanceledShow) {
                            mAnimNoteStr = "由于房主在规定时间内没有开始讨论，本讨论自动取消，请您参与其它讨论";
                            mIsCanceledShow = true;
                            mRoomTalkController.hideInput();
                        }
                        mReportFinishStatus = -1;
                    }
                    break;
                case 1:
                    // Compared with elapsed seconds, so the maximum duration is in seconds.
                    // Example: a maximum of 3600 and a start 600 seconds ago leave 3000; outside 0
                    // to the maximum, 0 is left.
                    int meetTimeInMillSecond = mRoomDetail.getMaxDuration();
                    long startSecond = mRoomDetail.getActStartTime();
                    int leftTimeSecond = (int) (currentTimeInMillSecond - startSecond) / 1000;
                    int leftSecond = 0;
                    if (leftTimeSecond >= 0 && leftTimeSecond < meetTimeInMillSecond) {
                        leftSecond = meetTimeInMillSecond - leftTimeSecond;
                    }

                    // Arms the meeting countdown, so from the next tick updateRoomStatus takes the
                    // counting branch.
                    startMeetTimeThread(1, leftSecond);
                    mCanMeetStartFlag = false;
                    if (mRoleType == 1) {
                        mAuthorSecondInFlag = true;
                    }
                    break;
                case 2:
                    //讨论已经结束，停止发言
                    mAnimNoteStr = "讨论已经结束，请您参与其它讨论";
                    mRoomTalkController.hideInput();
                    if (!mIsStopShow) {
                        mIsStopShow = true;
                    } else {
                        mAnimNoteStr = "";
                    }
                    mCanMeetStartFlag = false;
                    mAuthorSecondInFlag = false;
                    return;
            }
            if (mCanMeetStartFlag) {
                // The author sees the start button unless it re-entered a running meeting;
                // everyone else has it hidden.
                if (mRoleType == 1) {
                    if (!mAuthorSecondInFlag) {
                        mLivePlayDiscussController.showStartMeet(true);
                    }
                } else {
                    mLivePlayDiscussController.hideStartMeet();
                }
            } else {
                // An author who re-entered a running meeting is put straight into counting mode
                // and may pick speakers.
                if (mAuthorSecondInFlag) {
                    mMeetStartFlag = true;
                    mLivePlayDiscussController.updateAuthorSpeakFlag(true);
                } else {
                    mLivePlayDiscussController.updateAuthorSpeakFlag(false);
                }
                // Before the start, the author's start button is shown but not enabled; in every
                // other case it is hidden. The exit button is always shown.
                if (mLiveRoomStatus == 0 && mRoleType == 1) {
                    mLivePlayDiscussController.showStartMeet(false);
                    mLivePlayDiscussController.showExitMeet(true);
                } else {
                    mLivePlayDiscussController.hideStartMeet();
                    mLivePlayDiscussController.showExitMeet(true);
                }
            }
        }
    }

    /**
     * 某个用户在听课中更新了信息
     */
    @Override
    public void onReceiveVisitUsersUpdateSucc(ArrayList<Userinfo> items) {
        // There is no break, so every listener entry with a matching uid is replaced.
        for (int i = 0; i < items.size(); i++) {
            Userinfo info = items.get(i);
            for (int j = 0; j < mRoomActVisitUsersData.size(); j++) {
                if (mRoomActVisitUsersData.get(j).getUid() == info.getUid()) {
                    mRoomActVisitUsersData.set(j, info);
                }
            }
        }
        updateListenUser();
    }

    @Override
    public void onReceiveVisitUsersUpdateFail(ArrayList<Userinfo> items) {
        updateListenUser();
    }

    @Override
    public void onReceiveRoomReport(RoomReportDetail item) {
        // The report arrives in two parts: the duration here, and the user actions below, which
        // also open the report view.
        mReportController.onDurationReceived(item);
    }

    @Override
    public void onReceiveRoomReportUsers(ArrayList<RoomReportUserAction> items) {
        mReportController.onUsersReceived(items);
        mReportController.showReport();
        // The closing note is posted to the chat on the next tick.
        mAnimNoteStr = getString(R.string.live_room_stop_note);
    }

    @Override
    public void onChangeAuthorSucc() {
        // Order matters. This user first takes role 1 in both places, moves its own row from the
        // discussers to the author slot and becomes the room owner in mRoomDetail; only then does
        // it log out and log back in, so userLogin installs the author callbacks. Finally it tells
        // the room.
        YoumenController.getInstance().getYoumenObject().addButton("ApplyAuthorSucc").addType
                ("uid_" + GlobalStatus.mUserinfo.getUid()).commit(this, "PageLiveRoom");
        mNewAuthor = true;
        mRoleType = 1;
        mLivePlayDiscussController.setCurrentUserRole(1);
        mLivePlayDiscussController.delUser(mLivePlayAudience);
        mLivePlayDiscussController.getAuthorItem();
        mRoomDetail.setUid(GlobalStatus.mUserinfo.getUid());
        mLivePlayDiscussController.setAuthorItem(mLivePlayAudience);
        mLivePlayDiscussController.notifyUpdate();
        // Logout before userLogin, so the new login runs with the author role.
        mZegoLiveRoom.logoutRoom();
        userLogin();
        // The "change_author" message goes out after the new login has been started.
        mZegoLiveRoom.sendRoomMessage(1, 100, "change_author",
                new RoomMessageCallback(this));
    }

    @Override
    public void onChangeAuthorFail() {
        YoumenController.getInstance().getYoumenObject().addButton("ApplyAuthorFail").addType
                ("uid_" + GlobalStatus.mUserinfo.getUid()).commit(this, "PageLiveRoom");
        // Only a toast; no role or room state changes.
        Toast.makeText(this, R.string.live_room_applu_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Per-tick driver. It checks uploads, updates the room status, advances the start animation,
     * the talk countdown and the note hold, runs any pending talk teardown, then posts at most one
     * note and refreshes the list.
     */
    @Override
    public void onReceiveTimerCountDown() {
        if (mRoomDetail == null) {
            return;
        }
        mRecordController.checkUpload();
        updateRoomStatus();
        // Type 2 leaves the count at 0, so the first tick after it clears the note and, for the
        // author, tells the server the meeting started and begins the author's talk; the count
        // then becomes -1 and the flag stays off.
        if (mAnimFlag) {
            mAnimNoteStr = "会议 " + Integer.toString(mAnimLeftTimeInSeconds) + " 秒后开始";
            if (mAnimLeftTimeInSeconds == 0) {
                mAnimNoteStr = "";
                mAnimFlag = false;
                if (mRoleType == 1) {
                    noticeServerStartMeet();
                    authorStartTalk();
                }
            }
            mAnimLeftTimeInSeconds--;
        }
        if (mStartTalkFlag) {
            // The count is shown before it is decremented, so a 60-second talk shows 60 down to 0
            // and ends on the tick that shows 0.
            mLivePlayDiscussController.updateCurrentSpeakTimeLeft(mStartTalkLeftTimeInSeconds);
            if (mStartTalkLeftTimeInSeconds == 0) {
                mStartTalkFlag = false;
                // The author stops its own stream if it was the one speaking, tells the discussion
                // users by command 4 that hands may be raised, and queues the author's own entry.
                if (mRoleType == 1) {
                    if (mIsCurrentUserSpeaking) {
                        mIsCurrentUserSpeaking = false;
                        closeAuthorPicAudio();
                    }
                    noticeAudienceRaiseHand();
                    noticeAuthorRaiseHand();
                }
                if (mRoleType == 2) {
                    mIsCurrentUserSpeaking = false;
                    if (mLivePlayAudience != null && mLivePlayAudience.getUserSpeakingFlag()) {
                        disconnectToAuthor();
                        mLivePlayDiscussController.showSpeakingFlag(false, mLivePlayAudience);
                    }
                }
            }
            // Example with a notice time of 10: from 10 seconds left, each tick posts "ends in N
            // seconds", and at 0 the note is cleared.
            if (mStartTalkLeftTimeInSeconds <= mRoomConfig.getOneStopTalkNoticeTime()) {
                mAnimNoteStr = "当前发言将在" + mStartTalkLeftTimeInSeconds + "秒后结束";
                if (mStartTalkLeftTimeInSeconds == 0) {
                    mAnimNoteStr = "";
                }
            }
            mStartTalkLeftTimeInSeconds--;
        }
        // While this hold counts down, mAnimNoteStr is replaced by mNoticeNoteStr, so notes set
        // earlier in this tick are posted only if that string holds them.
        if (mShowNoteLeftSeconds > 0) {
            mShowNoteLeftSeconds--;
            if (mShowNoteLeftSeconds <= 0) {
                mNoticeNoteStr = "";
            }
            mAnimNoteStr = mNoticeNoteStr;
        }
        // Any finish reason stops the talk countdown at once. The stream is closed only when that
        // reason's note counter has reached 0. Example with a tread animation time of 3: the
        // counter goes 3, 2, 1, 0 over three ticks, and the teardown runs on the fourth.
        if (mFinishTalkByPraiseStopSay || mFinishTalkBySelf || mFinishTalkByReview || mMeetTimeUpFlag) {
            mStartTalkFlag = false;
            if ((mFinishTalkByPraiseStopSay && mPraiseStopSayNoteShowInSeconds == 0) ||
                    (mFinishTalkBySelf && mOwnNoteShowInSeconds == 0) || (mFinishTalkByReview && mFinishTalkByReviewSeconds == 0) ||
                    mMeetTimeUpFlag) {
                mAnimNoteStr = "";
                // When this client is not the one speaking, nothing is closed, but the finish
                // flags are still cleared below.
                if (mIsCurrentUserSpeaking) {
                    if (mRoleType == 1) {
                        mIsCurrentUserSpeaking = false;
                        closeAuthorPicAudio();
                        noticeAudienceRaiseHand();
                        noticeAuthorRaiseHand();
                    }
                    if (mRoleType == 2) {
                        mIsCurrentUserSpeaking = false;
                        if (mLivePlayAudience != null && mLivePlayAudience.getUserSpeakingFlag()) {
                            disconnectToAuthor();
                            mLivePlayDiscussController.showSpeakingFlag(false, mLivePlayAudience);
                        }
                    }
                }
                // Clearing all three flags together ends any pending finish, whatever its reason.
                mFinishTalkByPraiseStopSay = false;
                mFinishTalkBySelf = false;
                mFinishTalkByReview = false;
            }

            if (mFinishTalkByPraiseStopSay) {
                if (mPraiseStopSayNoteShowInSeconds > 0) {
                    mPraiseStopSayNoteShowInSeconds--;
                }
            }
            if (mFinishTalkBySelf) {
                if (mOwnNoteShowInSeconds > 0) {
                    mOwnNoteShowInSeconds--;
                }
            }
            if (mFinishTalkByReview) {
                if (mFinishTalkByReviewSeconds > 0) {
                    mFinishTalkByReviewSeconds--;
                }
            }
        }

        if (mMeetAboutFinishFlag) {
            String endNoteStr = "讨论已经结束，页面" + mMeetAboutFinishSeconds + "秒后关闭";
            if (mMeetAboutFinishSeconds == 0) {
                endMeet(true);
            }
            if (mMeetAboutFinishSeconds > 0) {
                mMeetAboutFinishSeconds--;
            }
        }

        // At most one note is posted per tick, and it is cleared afterwards, so a note is not
        // repeated unless a later tick sets it again.
        if (mAnimNoteStr != null && mAnimNoteStr.length() > 0) {
            mRoomTalkController.addSysMsg(mAnimNoteStr);
            mAnimNoteStr = "";
        } else {
            mAnimNoteStr = "";
        }
        // Refreshes the list display on every tick.
        mLivePlayDiscussController.notifyUpdate();
    }


    /**
     * Sets the SDK user to the uid string and name, then logs in with mRoleType and installs
     * role-specific callbacks. The author path needs an author item in the controller, or nothing
     * is logged in. The audience path also installs a publisher callback, used when this user
     * joins the author's talk.
     */
    private void userLogin() {
        ZegoLiveRoom.setUser(Integer.toString(GlobalStatus.mUserinfo.getUid()), GlobalStatus.mUserinfo.getName());
        if (mRoleType == 1) {
            LivePlayDiscussUserItem item = mLivePlayDiscussController.getAuthorItem();
            if (item != null) {
                mZegoLiveRoom.setZegoRoomCallback(new AuthorRoomCallback(this, this));
                mZegoLiveRoom.loginRoom(mRoomIdStr, mRoleType, new AuthorLoginCallback(this, this));
                mZegoLiveRoom.setZegoLivePublisherCallback(new AuthorLivePublisherCallback(this));
                mZegoLiveRoom.setPreviewView(getAuthorPlayer());
                mZegoLiveRoom.setPreviewViewMode(1);
                mZegoLiveRoom.setZegoIMCallback(new ImCallback(this));
            }
        } else {
            mZegoLiveRoom.setZegoRoomCallback(new AudienceRoomCallback(this, this));
            mZegoLiveRoom.loginRoom(mRoomIdStr, mRoleType, new AudienceLoginCallback(this, this));
            mZegoLiveRoom.setZegoLivePlayerCallback(new AudienceLivePlayerCallback(this));
            mZegoLiveRoom.setZegoIMCallback(new ImCallback(this));
            mZegoLiveRoom.setZegoLivePublisherCallback(new AudienceLivePublisherCallback(this));
        }
    }

    @Override
    public LivePlayDiscussUserItem getLivePlayerItemByStreamId(String streamId) {
        // Stream ids are parsed as decimal uids; a non-numeric id throws NumberFormatException.
        return mLivePlayDiscussController.getItemByUid(Integer.parseInt(streamId));
    }

    /**
     * Returns the expected discusser with the same uid. The room owner gets the passed item back,
     * and anyone else null, which onUserUpdated treats as a listener.
     */
    private LivePlayDiscussUserItem getCurrentUserExpectedDiscuss(LivePlayDiscussUserItem item) {
        for (int i = 0; i < mRoomExpectedDiscussUserList.size(); i++) {
            LivePlayDiscussUserItem info = mRoomExpectedDiscussUserList.get(i);
            if (info.getUid() == item.getUid()) {
                return info;
            }
        }
        if (item.getUid() == mRoomDetail.getUid()) {
            return item;
        } else {
            return null;
        }
    }

    /**
     * 通过id获取用户原有的身份类型 - 主播、讨论者或听课者
     */
    public int getUserRoleType(int uid) {
        // Uses the same codes as onReceiveInitFinish: the room owner is 1, an expected discusser
        // 2, anyone else 3.
        if (uid == mRoomDetail.getUid()) {
            return 1;
        }
        for (int i = 0; i < mRoomExpectedDiscussUserList.size(); i++) {
            if (mRoomExpectedDiscussUserList.get(i).getUid() == uid) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * De-duplicates by uid. The return value lets onUserUpdated post the join message only when
     * the user was actually added.
     */
    private boolean addListenUser(LivePlayDiscussUserItem item) {
        for (int i = 0; i < mRoomActVisitUsersData.size(); i++) {
            if (mRoomActVisitUsersData.get(i).getUid() == item.getUid()) {
                return false;
            }
        }
        mRoomActVisitUsersData.add(item);
        return true;
    }

    /**
     * Removes only the first entry with that uid.
     */
    private void delListenUser(LivePlayDiscussUserItem item) {
        for (int i = 0; i < mRoomActVisitUsersData.size(); i++) {
            if (mRoomActVisitUsersData.get(i).getUid() == item.getUid()) {
                mRoomActVisitUsersData.remove(i);
                break;
            }
        }
    }

    private void updateListenUser() {

    }

    /**
     * Keeps an entry already stored for a uid rather than replacing it.
     */
    private void addUserArrToAllUser(ArrayList<Userinfo> users) {
        for (int i = 0; i < users.size(); i++) {
            Userinfo item = users.get(i);
            if (!mRoomAllUsersData.containsKey(item.getUid())) {
                mRoomAllUsersData.put(item.getUid(), item);
            }
        }
    }

    private void queryUserInfoByUids(ArrayList<Integer> uids) {
        if (uids.size() <= 0) {
            return;
        }
        JSONArray json = new JSONArray();
        json.put(Integer.toString(1));
        json.put(Integer.toString(2));
        for (int i = 0; i < uids.size(); i++) {
            json.put(Integer.toString(uids.get(i)));
        }
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uids", json.toString());
        params.put("action", "queryuinfo");
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackAddVisitUsers(this));
    }

    /**
     * Like addUserArrToAllUser, this keeps the first entry stored for a uid.
     */
    private void addUserToAllUser(Userinfo user) {
        if (!mRoomAllUsersData.containsKey(user.getUid())) {
            mRoomAllUsersData.put(user.getUid(), user);
        }
    }

    @Override
    public void onUserUpdated(LivePlayDiscussUserItem item, int type) {
        ArrayList<Integer> uids = new ArrayList<>();
        if (type == 1) {
            LivePlayDiscussUserItem discussUser = getCurrentUserExpectedDiscuss(item);
            if (discussUser != null) {
                if (mLivePlayDiscussController.addUser(discussUser)) {
                    mRoomTalkController.addUserAddSysMsg(item.getName());
                }
            } else {
                if (addListenUser(item)) {
                    mRoomTalkController.addUserAddSysMsg(item.getName());
                }
            }
        } else {
            if (type == 2) {
                mRoomTalkController.addUserDelSysMsg(item.getName());
                mLivePlayDiscussController.delUser(item);
                delListenUser(item);
            }
        }
        mLivePlayDiscussController.notifyUpdate();
        updateListenUser();
    }

    @Override
    public LiveRoomDetail getRoomDetail() {
        // Returns the live fields, not copies, so callers read and change the same state that this
        // class uses.
        return mRoomDetail;
    }

    @Override
    public HashMap<Integer, Userinfo> getAllUsers() {
        return mRoomAllUsersData;
    }

    @Override
    public ArrayList<LivePlayDiscussUserItem> getExpectedDiscussUser() {
        return mRoomExpectedDiscussUserList;
    }

    @Override
    public int getRoomStatus() {
        return mLiveRoomStatus;
    }

    @Override
    public void noticeStreamStart(String userId, String userName) {
        // Listeners get no command 1, so the first stream of a meeting not yet started (status 0)
        // starts its countdown here, with its full length. A meeting running at entry (status 1)
        // is counted from its start by the timer.
        if (!mMeetStartFlag && mLiveRoomStatus == 0) {
            startMeetTimeThread(1, mRoomDetail.getMaxDuration());
        }
        // Counts this start, so later recordings made by this client take the following numbers.
        mTalkOrder++;
        LivePlayDiscussUserItem item = mLivePlayDiscussController.getItemByUid(Integer.parseInt(userId));
        mLivePlayDiscussController.showSpeakingFlag(true, item);
        mRoomTalkController.addSysMsg(userName + getString(R.string.live_room_one_start_talk) + getString(R.string
                .live_room_one_speak_time) + Utils.getInstance().getMinuteStrBySecond(mRoomDetail.getOneSpeakTime()));
        // Type 12 holds the note display for the start animation time.
        startUpdateThread(12, mRoomDetail.getStartAnimTime());
    }

    @Override
    public void noticeStreamStop(String userId, String userName) {
        LivePlayDiscussUserItem item = mLivePlayDiscussController.getItemByUid(Integer.parseInt(userId));
        mLivePlayDiscussController.showSpeakingFlag(false, item);
        // After the meeting has ended, only the speaking flag is cleared; no message or hand-raise
        // follows.
        if (mLiveRoomStatus == 2) {
            return;
        }
        mRoomTalkController.addSysMsg(userName + getString(R.string.live_room_one_stop_talk));
        startUpdateThread(12, mRoomDetail.getStartAnimTime());
        // noticeAuthorRaiseHand acts only for the author, but every client that gets here
        // broadcasts command 4.
        noticeAuthorRaiseHand();
        noticeAudienceRaiseHand();
        // Reset so that the next speaker's first frame posts its chat line.
        mIsFirstFrameShow = false;
    }

    @Override
    public void noticeAudienceJoinRequest(int seq, String uidStr, String userName) {
        // false marks the request as coming from a member of the audience rather than the author.
        mLivePlayDiscussController.onLianmaiRequestReceived(seq, uidStr, false);
    }

    /**
     * Order matters. The author starts publishing and recording, sends command 1 to the
     * discussers, starts the full meeting countdown and arms the start animation. The server start
     * and command 3 come on the next tick, when that animation completes.
     */
    private void authorStartMeet() {
        mRoomTalkController.addSysMsg("讨论开始," + GlobalStatus.mUserinfo.getName() + getString(R.string
                .live_room_one_start_talk) + getString(R.string.live_room_one_speak_time) + Utils.getInstance()
                .getMinuteStrBySecond(mRoomDetail.getOneSpeakTime()));
        startUpdateThread(12, mRoomDetail.getStartAnimTime());
        openAuthorPicAudio();
        mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(1, ""),
                new AuthorSendCustomCommandCallback(this));
        startMeetTimeThread(1, mRoomDetail.getMaxDuration());
        startMeetStartAnim();
        mLivePlayDiscussController.hideStartMeet();
        mIsCurrentUserSpeaking = true;
    }

    @Override
    public void startMeetTimeThread(int type, int timeLeft) {
        // The type is passed on unchanged; this is the interface's entry into startUpdateThread.
        startUpdateThread(type, timeLeft);
    }

    @Override
    public void startMeetStartAnim() {
        // Type 2 ignores the time passed and finishes on the next tick.
        startUpdateThread(2, mRoomDetail.getStartAnimTime());
    }

    private ZegoUser[] getAllDiscussUsers() {
        // Every custom command in this class goes to the discussion users this controller returns.
        return mLivePlayDiscussController.getDiscussUserInZegoType();
    }

    /**
     * 关闭主播的语音和视频
     */
    private void closeAuthorPicAudio() {
        mIsFirstFrameShow = false;
        mRoomTalkController.addSysMsg(GlobalStatus.mUserinfo.getName() + getString(R.string.live_room_one_stop_talk));
        mLivePlayDiscussController.hideAuthorPlayer(mVideoFlag);
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();
        mRecordController.stopRecord();
        noticeServerUserStopSpeak();
        mLivePlayDiscussController.hideAuthorSpeaking();
    }

    /**
     * 打开主播的音频和视频
     */
    private void openAuthorPicAudio() {
        mLivePlayDiscussController.showAuthorPlayer(mVideoFlag);
        mZegoLiveRoom.startPreview();
        String extraInfo;
        if (mVideoFlag) {
            extraInfo = "video=on";
        } else {
            extraInfo = "video=off";
        }
        mZegoLiveRoom.startPublishing(Utils.getInstance().getStreamIdStr(mRoomDetail.getUid()), Boolean.toString
                (mVideoFlag), 0, extraInfo);
        mRecordController.startRecord(++mTalkOrder);
        mIsCurrentUserSpeaking = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebChat.getInstance().unRegistWx(this);
        mLiveRoomTimer.destroy();
        mThreadPool.shutdown();
        EventBus.getDefault().unregister(LiveMessageDispatcher.getInstance());
        if (mRoleType == 2) {
            mZegoLiveRoom.stopPlayingStream(mAuthorStreamIdStr);
        }
        if (1 == mRoleType) {
            mZegoLiveRoom.stopPreview();
            mZegoLiveRoom.stopPublishing();
        }
        mZegoLiveRoom.logoutRoom();
    }

    @Override
    public void startUpdateThread(int type, int params) {
        switch (type) {
            case 1:
                mMeetStartFlag = true;
                mMeetLeftTimeInSeconds = params;
                mFinishTalkByPraiseStopSay = false;
                mFinishTalkBySelf = false;
                mStopSayNum = 0;
                break;
            case 2:
                mAnimFlag = true;
                mAnimLeftTimeInSeconds = 0;
                break;
            case 3:
                mStartTalkFlag = true;
                mStartTalkLeftTimeInSeconds = params;
                mFinishTalkByPraiseStopSay = false;
                mFinishTalkBySelf = false;
                mStopSayNum = 0;
                break;
            case 9:
                // Records the vote and seeds its note counter, but does not set
                // mFinishTalkByPraiseStopSay.
                mStopSayNum = 1;
                mPraiseStopSayNoteShowInSeconds = mRoomDetail.getTreadAnimTime();
                break;
            case 8:
                mOwnNoteShowInSeconds = 0;
                mFinishTalkBySelf = true;
                break;
            case 11:
                mFinishTalkByReviewSeconds = mRoomDetail.getTreadAnimTime();
                mFinishTalkByReview = true;
                break;
            case 12:
                mShowNoteLeftSeconds = params;
                break;
        }
    }

    private void noticeAuthorRaiseHand() {
        // The author queues itself as a join request with sequence 0 and the author flag set, so
        // it can pick itself as the next speaker.
        if (mRoleType == 1) {
            mLivePlayDiscussController.updateAuthorSpeakFlag(true);
            mLivePlayDiscussController.onLianmaiRequestReceived(0, mLivePlayDiscussController.getAuthorItem()
                    .getUidStr(), true);
        }
    }

    private void noticeAudienceRaiseHand() {
        // Command 4 tells the discussion users that hands may be raised again.
        mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(4, ""),
                new AuthorSendCustomCommandCallback(this));
    }

    @Override
    public void noticeAudienceShowApplyView() {
        mLivePlayDiscussController.updatePhoneOpenState(true);
    }

    @Override
    public void noticeAudienceHieApplyView() {
        mLivePlayDiscussController.updatePhoneOpenState(false);
    }

    @Override
    public void audienceRequestJoin() {
        // Only role 2 sends the join request to the author.
        if (mRoleType == 2) {
            mZegoLiveRoom.requestJoinLive(new AudienceRequestJoinCallback(this));
        }
    }

    @Override
    public void handleAudienceJoinRequest(int seq) {
        //同意其它听课者的连麦请求
        mZegoLiveRoom.respondInviteJoinLiveReq(seq, 0);
        mLivePlayDiscussController.cleanConnectFlag();
        startUpdateThread(3, mRoomDetail.getOneSpeakTime());
    }

    @Override
    public void handleAuthorSpeakRequest(int uid) {
        mRoomTalkController.addSysMsg(GlobalStatus.mUserinfo.getName() + getString(R.string.live_room_one_start_talk) +
                getString(R.string.live_room_one_speak_time) + Utils.getInstance().getMinuteStrBySecond(mRoomDetail.getOneSpeakTime()));
        openAuthorPicAudio();
        mLivePlayDiscussController.cleanConnectFlag();
        authorStartTalk();
    }

    private void authorStartTalk() {
        // Command 3 carries the speaking time in seconds as a decimal string, for example "120",
        // so receivers can start the same countdown.
        mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(3,
                Integer.toString(mRoomDetail.getOneSpeakTime())),
                new AuthorSendCustomCommandCallback(this));
        startUpdateThread(3, mRoomDetail.getOneSpeakTime());
        // Reports operation 8, start speaking, to the server.
        noticeServerUserStartSpeak();
        mLivePlayDiscussController.showAuthorSpeaking();
    }

    @Override
    public void disconnectToAuthor() {
        mLivePlayDiscussController.hidePhoneCloseState();
        mLivePlayDiscussController.showExitMeet(true);
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();
        mRecordController.stopRecord();
        mLivePlayDiscussController.hideAuthorPlayer(mVideoFlag);
        noticeServerUserStopSpeak();
    }

    @Override
    public void connectToAuthor() {
        mLivePlayDiscussController.showSpeakingFlag(true, mLivePlayAudience);
        mLivePlayDiscussController.notifyUpdate();
        mLivePlayDiscussController.showAuthorPlayer(mVideoFlag);
        mZegoLiveRoom.setPreviewViewMode(1);
        mZegoLiveRoom.setPreviewView(mLivePlayDiscussController.getAuthorPlayer());
        mZegoLiveRoom.startPreview();
        String extraInfo;
        if (mVideoFlag) {
            extraInfo = "video=on";
        } else {
            extraInfo = "video=off";
        }
        mZegoLiveRoom.startPublishing(mAudienceStreamIdStr, "audienceJoinLive", 0, extraInfo);
        mRecordController.startRecord(++mTalkOrder);
        mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(3,
                Integer.toString(mRoomDetail.getOneSpeakTime())),
                new AuthorSendCustomCommandCallback(this));
        startUpdateThread(3, mRoomDetail.getOneSpeakTime());
        mIsCurrentUserSpeaking = true;
        noticeServerUserStartSpeak();
        mRoomTalkController.addSysMsg(GlobalStatus.mUserinfo.getName() + getString(R.string.live_room_one_start_talk) +
                getString(R.string.live_room_one_speak_time) + Utils.getInstance().getMinuteStrBySecond(mRoomDetail.getOneSpeakTime()));
        startUpdateThread(12, mRoomDetail.getStartAnimTime());
    }

    @Override
    public LivePlayDiscussController getLivePlayerDiscussController() {
        return mLivePlayDiscussController;
    }

    /**
     * 向服务器发送发言停止请求
     */
    private void noticeServerUserStopSpeak() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(9));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    @Override
    public void onPraiseReceived(int uid) {
        LivePlayDiscussUserItem currentUser = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (currentUser != null && currentUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
            //send server message
            noticeServerReceivePraise(uid);
        }
        if (uid != GlobalStatus.mUserinfo.getUid()) {
            int[] toPlace = mMidViewPos;
            int[] fromPlace = mMidViewPos;
            mAnimController.startPraiseReceiverAnimation(toPlace, fromPlace);
        }
    }

    /**
     * 向后台发送接受赞扬按钮请求，
     *
     * @param uid
     */
    private void noticeServerReceivePraise(int uid) {
        // from_uid carries the uid of the user who sent the reaction.
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(10));
        params.put("from_uid", Integer.toString(uid));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    @Override
    public void onTreadReceived(int uid) {
        // A tread sent by this same user is ignored here. For anyone else, the animation plays,
        // and if this client is the speaker it reports operation 11.
        if (uid != GlobalStatus.mUserinfo.getUid()) {
            int[] toPlace = mMidViewPos;
            int[] fromPlace = mMidViewPos;
            mAnimController.startTreadReceiverAnimation(toPlace, fromPlace);
            LivePlayDiscussUserItem currentUser = mLivePlayDiscussController.getCurrentSpeakingItem();
            if (currentUser != null && currentUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
                //send server message
                noticeServerReceiveTread(uid);
            }
        }
    }

    @Override
    public void onPraiseStopSayReceived(int uid) {
        LivePlayDiscussUserItem currentUser = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (currentUser != null && currentUser.getUid() == GlobalStatus.mUserinfo.getUid()) {
            noticeServerReceivePraiseStopSay(uid);
        }
        if (uid != GlobalStatus.mUserinfo.getUid()) {
            int[] toPlace = mMidViewPos;
            int[] fromPlace = mMidViewPos;
            mAnimController.startPraiseStopSayReceiverAnimation(toPlace, fromPlace);
            if (mLivePlayDiscussController.checkStopSayByPraiseStopSay()) {
                mFinishTalkByPraiseStopSay = true;
                mCurrentSpeakingUserName = GlobalStatus.mUserinfo.getName();
                mRoomTalkController.addUserRoomPraiseStopedSay(mCurrentSpeakingUserName);
                mPraiseStopSayNoteShowInSeconds = mRoomDetail.getTreadAnimTime();
                //系统发送赞扬通知
                mZegoLiveRoom.sendCustomCommand(getAllDiscussUsers(), mUtils.getCustomCommandStr(10, ""),
                        new AuthorSendCustomCommandCallback(this));
                mZegoLiveRoom.sendRoomMessage(1, 100, "praisestopedsay", new
                        RoomMessageCallback(this));
                YoumenController.getInstance().getYoumenObject().addButton("RoomPraiseStopedSay").addType
                        ("roomid_" + mRoomId).commit(this, "PageLiveRoom");
            }
        }
    }

    /**
     * Operation 11 reports a tread received by the speaker.
     */
    private void noticeServerReceiveTread(int uid) {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(11));
        params.put("from_uid", Integer.toString(uid));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    /**
     * Operation 12 reports a stop vote received by the speaker.
     */
    private void noticeServerReceivePraiseStopSay(int uid) {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(12));
        params.put("from_uid", Integer.toString(uid));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    @Override
    public void onTalkFinishReceived() {
        // This does the same local teardown as endMeet, without notifying the server or
        // broadcasting. mReportFinishFlag is set so that a discusser's or listener's exit after
        // the end returns the result, and Home or Mine stop showing the meeting as live.
        mLiveRoomStatus = 2;
        mMeetStartFlag = false;
        requestEndData();
        mLivePlayDiscussController.handleMeetStop();
        mReportFinishFlag = true;
    }

    @Override
    public void onChangeAuthor(LivePlayDiscussUserItem item) {
        if (mNewAuthor) {
            return;
        }
        LivePlayDiscussUserItem userItem = getCurrentUserExpectedDiscuss(item);
        if (userItem.getUid() == GlobalStatus.mUserinfo.getUid()) {
            return;
        }
        LivePlayDiscussUserItem authorItem = mLivePlayDiscussController.getAuthorItem();
        if (userItem.getUid() == authorItem.getUid()) {
            //重复了
            return;
        }
        mLivePlayDiscussController.setAuthorItem(userItem);
        mRoomDetail.setUid(userItem.getUid());
        if (authorItem.getUid() == GlobalStatus.mUserinfo.getUid()) {
            //是当前主播，需要登录刷新
            mZegoLiveRoom.logoutRoom();
            mRoleType = 2;
            // The controller takes role 2 as well, so this discusser's own chat lines are not
            // tagged as the author's and its rows offer no author's choose-speak button.
            mLivePlayDiscussController.setCurrentUserRole(2);
            userLogin();
            mLivePlayDiscussController.addUser(authorItem);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing directly.
        exitRoom();
    }

    /**
     * Exit confirmation. On confirm, a finished room's status is set as the result, a "push" page
     * source also starts MainActivity, and the activity finishes; cancel only closes the dialog.
     */
    public void exitRoom() {
        AlertDialog exitDialog = new AlertDialog.Builder(this).
                setTitle(getString(R.string.live_room_exit_note)).setPositiveButton(R.string
                .live_room_exit_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mReportFinishFlag) {
                    reportChangeRoomStatus();
                }
                Log.i("xiangshuyan", "mPageSource = " + mPageSource);
                if(mPageSource != null && "push".equals(mPageSource)){
                    skipToMain();
                }
                finish();
            }
        }).setNegativeButton(R.string.live_room_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        exitDialog.setCancelable(true);
        exitDialog.show();
    }

    /**
     * Starts MainActivity with a plain explicit intent.
     */
    private void skipToMain(){
        Log.i("xiangshuyan","skipToMain");
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Result code 57 carries the room id and mReportFinishStatus, which is 2 when the meeting
     * ended or -1 when it was auto-cancelled.
     */
    private void reportChangeRoomStatus() {
        Intent intent = new Intent();
        intent.putExtra("roomid", mRoomId);
        intent.putExtra("roomstatus", mReportFinishStatus);
        setResult(57, intent);
    }

    /**
     * The camera follows mVideoFlag. The beauty level comes from LIVEROOM_WHITEN when beauty is
     * on, and is 0 when it is off.
     */
    public void updateZegoLiveRoom() {
        mZegoLiveRoom.enableCamera(mVideoFlag);
        if (mVideoFlag) {
            mZegoLiveRoom.setFrontCam(mFrontFlag);
            //美颜
            if (mBeautiFlag) {
                //美白
                mZegoLiveRoom.enableBeautifying(LIVEROOM_WHITEN[mWhitenLevel]);
            } else {
                mZegoLiveRoom.enableBeautifying(0);
            }
        }
    }

    /**
     * Cannot be cancelled by touch. It closes through a button, which sets -1 and so stops the
     * auto-close, or after the 5 ticks counted in updateRoomStatus. Applying sends operation 14.
     */
    private void showApplyAuthorDialog() {
        mApplyAuthorDialog = new AlertDialog.Builder(this).
                setTitle(getString(R.string.live_room_apply_author_title)).setMessage(R.string
                .live_room_apply_author_note).setPositiveButton(R.string.live_room_apply_do,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestChangeAuthor();
                        dialog.dismiss();
                        mApplyDialogShowTime = -1;
                    }
                }).setNegativeButton(R.string.live_room_apply_do_not, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mApplyDialogShowTime = -1;
            }
        }).create();
        mApplyAuthorDialog.setCancelable(false);
        mApplyAuthorDialog.show();
        mApplyDialogShowTime = 5;
    }

    /**
     * Uses the room id from mRoomDetail rather than mRoomId; the answer goes to
     * CallbackRoomReport.
     */
    private void requestEndData() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomDetail.getRoomid()));
        params.put("action", "roomreport");
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomReport(this));
    }

    /**
     * Action "changeauthor" with operation 14; the answer goes to CallbackChangeAuthor.
     */
    private void requestChangeAuthor() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomDetail.getRoomid()));
        params.put("action", "changeauthor");
        params.put("operate", Integer.toString(14));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackChangeAuthor(this));
    }

    /**
     * Cannot be cancelled by touch; confirming ends the meeting and broadcasts the end.
     */
    private void showEndMeetDialog() {
        AlertDialog meetDialog = new AlertDialog.Builder(this).
                setTitle(getString(R.string.live_room_endmeet_title)).setPositiveButton(R.string.live_room_exit_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endMeet(true);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.live_room_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        meetDialog.setCancelable(false);
        meetDialog.show();
    }

    private void showRoleDialog() {
        // Deactivating makes the next click on the rule button hide the rule view.
        mLivePlayRule.setActivated(false);
        mRuleController.show(mLivePlayRule);
        mLivePlayRule.setBackgroundResource(R.mipmap.liveplay_note_close);
    }

    private void hideRoleDialog() {
        mLivePlayRule.setActivated(true);
        mRuleController.hide();
        mLivePlayRule.setBackgroundResource(R.mipmap.liveplay_note_normal);
    }

    private void sendChatMsg(String msg) {
        // Chat text uses 1, 1 rather than the 1, 100 used for event messages.
        mZegoLiveRoom.sendRoomMessage(1, 1, msg, new RoomMessageCallback(this));
    }

    /**
     * Operation 0 marks the meeting as started on the server.
     */
    private void noticeServerStartMeet() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("operate", Integer.toString(0));
        params.put("action", "meethandle");
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    /**
     * Operation 1 marks the meeting as ended on the server.
     */
    private void noticeServerEndMeet() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(1));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    /**
     * Operation 8 marks the current user as speaking.
     */
    private void noticeServerUserStartSpeak() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "meethandle");
        params.put("operate", Integer.toString(8));
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new CallbackRoomAction(this));
    }

    @Override
    public void onReceiveUserMsg(String userName, String fromUid, String content) {
        // The sender's uid must be numeric. Its role code tags how the chat line is shown.
        int roleType = getUserRoleType(Integer.parseInt(fromUid));
        int uid = Integer.parseInt(fromUid);
        mRoomTalkController.addUserMsg(uid, userName, content, roleType);
    }

    @Override
    public void onReceiveUserStopTextSayMsg(int uid) {
        // Only uids already in mRoomAllUsersData are handled. When the target is this user, its
        // own chat input is blocked too.
        Userinfo item = mRoomAllUsersData.get(uid);
        if (item != null) {
            if (uid == GlobalStatus.mUserinfo.getUid()) {
                //用户被禁言
                mRoomTalkController.handleStopedSay();
            }
            mRoomTalkController.addUserStopTextSayMsg(item.getName());
        }
    }

    /**
     * Action "roomdiscuss"; the answer goes to LiveRoomDetailDiscussCallback.
     */
    private void updateDiscussList() {
        String url = mUtils.getApiCommonPart() + "meet" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", Integer.toString(mRoomId));
        params.put("action", "roomdiscuss");
        url += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(url, new LiveRoomDetailDiscussCallback(this));
    }

    @Override
    public void onReceiveRoomPraise() {
        // Each reaction line names the current speaker; with no speaker, nothing is added.
        LivePlayDiscussUserItem item = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (item != null) {
            mRoomTalkController.addUserRoomPraise(item.getName());
        }
    }

    @Override
    public void onReceiveRoomTread() {
        LivePlayDiscussUserItem item = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (item != null) {
            mRoomTalkController.addUserRoomTread(item.getName());
        }
    }

    @Override
    public void onReceiveRoomPraiseStopSay() {
        LivePlayDiscussUserItem item = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (item != null) {
            mRoomTalkController.addUserRoomPraiseStopSay(item.getName());
        }
    }

    @Override
    public void onReceiveRoomPraiseStopedSay(String userName) {
        // The name comes from the message, not from the current speaker.
        mRoomTalkController.addUserRoomPraiseStopedSay(userName);
    }

    @Override
    public void onFirstVideoReceived() {
        Log.i("xiangshuyan", "onFirstVideoReceived mIsFirstFrameShow = " + mIsFirstFrameShow);
        // Video and audio share the flag, so only whichever frame arrives first posts a line.
        if (!mIsFirstFrameShow) {
            mIsFirstFrameShow = true;
            mRoomTalkController.addUserVideoReceived(GlobalStatus.mUserinfo.getName());
        }
    }

    @Override
    public void onFirstAudioReceived() {
        Log.i("xiangshuyan", "onFirstAudioReceived mIsFirstFrameShow = " + mIsFirstFrameShow);
        if (!mIsFirstFrameShow) {
            mIsFirstFrameShow = true;
            mRoomTalkController.addUserAudioReceived(GlobalStatus.mUserinfo.getName());
        }
    }

    @Override
    public void onSpeakFinishBySelf() {
        // Sets up a self finish with the note counter at 0, so the next tick closes the stream.
        startUpdateThread(8, mRoomDetail.getTreadAnimTime());
    }

    @Override
    public void onSpeakFinishByPraise(int uid, String userName) {
        // The user's own vote is ignored here; for others, the talk finishes after the tread
        // animation time.
        if (uid != GlobalStatus.mUserinfo.getUid()) {
            mFinishTalkByPraiseStopSay = true;
            mCurrentSpeakingUserName = userName;
            mPraiseStopSayNoteShowInSeconds = mRoomDetail.getTreadAnimTime();
        }
    }

    @Override
    public void onSpeakFinishByReview(int uid, String userName) {
        // Starts the review countdown before the chat line is posted.
        startUpdateThread(11, mRoomDetail.getTreadAnimTime());
        // mCurrentSpeakingUserName is set only by the vote path, so it is taken from the one
        // speaking now, the speaker being closed.
        LivePlayDiscussUserItem speaker = mLivePlayDiscussController.getCurrentSpeakingItem();
        if (speaker != null) {
            mCurrentSpeakingUserName = speaker.getName();
        }
        mRoomTalkController.addSysMsg(mCurrentSpeakingUserName + "发言违规被审核终止发言，请各位注意言论内容！");
    }

    @Override
    public TextureView getAudiencePlayer() {
        // The player views are owned by the discussion controller; these getters only pass them
        // through.
        return mLivePlayDiscussController.getAudiencePlayer();
    }

    @Override
    public TextureView getAuthorPlayer() {
        return mLivePlayDiscussController.getAuthorPlayer();
    }

    @Override
    public void onVideoUploadFail(String msg) {
        // Upload results go straight to the record controller.
        mRecordController.onVideoUploadFail(msg);
    }

    @Override
    public void onVideoUploadSucc(String msg) {
        mRecordController.onVideoUploadSucc(msg);
    }

}
