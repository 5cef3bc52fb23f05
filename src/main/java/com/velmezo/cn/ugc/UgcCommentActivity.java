/*
 * Shows one user post with its comment thread, and lets the user comment on the post, reply to a
 * comment, and praise or unpraise the post or a comment. Each network result is turned by a
 * callback into a UgcCommentMessageEvent posted on EventBus. onMessageEvent runs on the main
 * thread and is the only place that applies these results to mCommentMainItem, mUgcCommentData and
 * the views. A list request returns a page of comments and, when the response has a "main" object,
 * the post itself, but only the first post received is kept. mCurrentCommentItem is a draft built
 * from the logged-in user; it is filled as the user types and picks a reply target, and a clone of
 * it goes to the top of the list once the server returns its new id.
 */
package com.velmezo.cn.ugc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.PicPageScrollListener;
import com.velmezo.cn.PicPagerAdapter;
import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.room.SoftKeyboardHelper;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.BaseApiResult;
import com.velmezo.cn.util.BaseCallback;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the click listener for its own views and is also passed to the comment adapter,
 * the picture adapters and the pager adapter, so taps on list rows and pictures also arrive in
 * onClick. The keyboard callbacks are implemented but do nothing.
 */
public class UgcCommentActivity extends BaseActivity implements View.OnClickListener, SoftKeyboardHelper.SoftKeyboardStateListener {
    private Calendar mCalendar;
    private Utils mUtils;
    private XRecyclerView mUgcCommentList;
    /**
     * Holds the stime of the last item in mUgcCommentData after each non-empty list update, and is
     * sent as laststamp when loading more. Until the first non-empty page arrives it holds
     * Integer.MAX_VALUE.
     */
    private long mLastMaxStamp = Integer.MAX_VALUE;
    /**
     * Stime of the first item in mUgcCommentData, set together with mLastMaxStamp.
     */
    private long mLastMinStamp = 0;
    private UgcCommentAdapter mUgcCommentAdapter;
    /**
     * The same list instance is given to mUgcCommentAdapter, so each change to it must be followed
     * by a notify call on the adapter or the list view.
     */
    private ArrayList<UgcCommentItem> mUgcCommentData = new ArrayList<>();
    private TextView mUgcCommentSend;
    private EditText mUgcCommentInput;
    /**
     * Mirrors the input text and is updated by CommentWatcher on every change; sendComment and
     * updateSendStatus read this field rather than the EditText.
     */
    private String mCommentStr = "";
    /**
     * Post id from the "id" intent extra, 0 if absent; it is sent as id in list requests and as
     * replyid when commenting.
     */
    private int mMesId;
    private ImageLoader mImageLoader;

    private InputMethodManager mInputManager;
    private View mUgcCommentRoot;
    private ImageView mUgcCommentExit;
    private View mUgcBottomPraiseLayout;
    private View mUgcBottomCommentLayout;
    private TextView mUgcReplyContent;
    private SoftKeyboardHelper keyHelper;
    /**
     * Draft of the user's next comment; its content, reply target and stime are overwritten before
     * each send.
     */
    private UgcCommentItem mCurrentCommentItem;
    /**
     * The post shown in the header; null until the first main event arrives, and while it is null
     * onClick ignores everything but the exit button.
     */
    private UgcCommentItem mCommentMainItem;
    private TextView mUgcUserName;
    private TextView mUgcUserTime;
    private TextView mUgcUserTag;
    private CircleImageView mUgcUserIcon;
    private TextView mUgcUserContent;
    private TextView mUgcUserPraiseNum;
    private ImageView mUgcUserPraiseIcon;
    private TextView mUgcUserCommentNum;

    private View mUgcAuthorLayout;
    private View mUgcCommentGaleryLayout;
    private ViewPager mUgcCommentGallery;
    private TextView mUgcCommentGalleryPos;
    private UgcMesPicController mUgcPicController;
    private LayoutInflater mInflater;

    private UgcPicAdapter mPicAdapter;
    private ArrayList<String> mUserPicArr;
    /**
     * These event type strings are compile-time constants, which lets onMessageEvent use them
     * directly as switch case labels.
     */
    private final String UGC_COMMENT_MAIN_SUCC = "ugc_comment_main_succ";
    private final String UGC_COMMENT_LIST_SUCC = "ugc_comment_list_succ";
    private final String UGC_COMMENT_LIST_FAIL = "ugc_comment_list_fail";
    private final String UGC_COMMENT_SUCC = "ugc_comment_succ";
    private final String UGC_COMMENT_FAIL = "ugc_comment_fail";
    /**
     * Set to false after the first main event, so later list responses cannot replace the header
     * item.
     */
    private boolean mIsFirst = true;
    /**
     * Tag color code 1 selects the orange tag style in updateMainView; any other value selects the
     * other style.
     */
    private final int TAGCOLOR_FD9F00 = 1;
    /**
     * onCreate overwrites this with the "source" extra, which may be null; onBackPressed checks
     * for that.
     */
    private String mPageSource = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_ugc_comment);
        mImageLoader  = OwnImageContainer.getInstance(this).getImageLoader();
        Intent intent = getIntent();
        mMesId = intent.getIntExtra("id",0);
        mPageSource = intent.getStringExtra("source");
        mUgcCommentRoot = findViewById(R.id.mUgcCommentRoot);
        keyHelper = new SoftKeyboardHelper(mUgcCommentRoot);
        keyHelper.addSoftKeyboardStateListener(this);
        mUgcCommentExit = this.findViewById(R.id.mUgcCommentExit);
        mUgcCommentSend = this.findViewById(R.id.mUgcCommentSend);
        mUgcReplyContent = this.findViewById(R.id.mUgcReplyContent);
        mUgcCommentInput = this.findViewById(R.id.mUgcCommentInput);
        mUgcUserName = this.findViewById(R.id.mUgcUserName);
        mUgcUserTime = this.findViewById(R.id.mUgcUserTime);
        mUgcUserTag = this.findViewById(R.id.mUgcUserTag);
        mUgcUserIcon = this.findViewById(R.id.mUgcUserIcon);
        mUgcUserContent = this.findViewById(R.id.mUgcUserContent);
        mUgcBottomPraiseLayout = this.findViewById(R.id.mUgcBottomPraiseLayout);
        mUgcUserPraiseNum = this.findViewById(R.id.mUgcUserPraiseNum);
        mUgcUserPraiseIcon = this.findViewById(R.id.mUgcUserPraiseIcon);
        mUgcBottomCommentLayout = this.findViewById(R.id.mUgcBottomCommentLayout);
        mUgcUserCommentNum = this.findViewById(R.id.mUgcUserCommentNum);
        mUgcAuthorLayout = this.findViewById(R.id.mUgcAuthorLayout);
        mUgcCommentList = this.findViewById(R.id.mUgcCommentList);
        mUgcCommentGaleryLayout = this.findViewById(R.id.mUgcCommentGaleryLayout);
        mUgcCommentGalleryPos = this.findViewById(R.id.mUgcCommentGalleryPos);
        mUgcCommentGallery = this.findViewById(R.id.mUgcCommentGallery);
        mUgcCommentInput.addTextChangedListener(new CommentWatcher());
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mUtils = Utils.getInstance();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUgcCommentList.setLayoutManager(linearLayoutManager);
        mUgcCommentList.setLoadingListener(new LoadingListener());
        mUgcCommentList.setFootViewText(getString(R.string.loading_note), "   ");
        // The adapter gets this activity as its click listener, so row reply and praise taps reach
        // onClick with the comment id in the view tag.
        mUgcCommentAdapter = new UgcCommentAdapter(this,mUgcCommentData,this);
        mUgcCommentList.setAdapter(mUgcCommentAdapter);
        mUgcCommentExit.setOnClickListener(this);
        mUgcCommentSend.setOnClickListener(this);
        mUgcBottomPraiseLayout.setOnClickListener(this);
        mUgcBottomCommentLayout.setOnClickListener(this);
        mUserPicArr = new ArrayList<>();
        mPicAdapter = new UgcPicAdapter(this,this,mUserPicArr,mMesId);
        mCalendar = Calendar.getInstance();

        // The draft is tied to the logged-in user from GlobalStatus, so GlobalStatus.mUserinfo
        // must be set before this screen opens.
        mCurrentCommentItem = new UgcCommentItem(GlobalStatus.mUserinfo.getName(), GlobalStatus.mUserinfo.getUid(), GlobalStatus.mUserinfo.getHeadimgurl(), mMesId);
        // Registered before the first request, so an answer that comes before onStart is not lost.
        EventBus.getDefault().register(this);
        // First page: limit 10, direct 1, laststamp 0, and data flag 0, so the response replaces
        // the list.
        requestCommentData(10,1,0,0);
    }

    private void updateMainView(){
        if (mCommentMainItem!=null){
            mUgcUserName.setText(mCommentMainItem.getName());
            // The age is measured from now, at each header update.
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // The gap is in milliseconds, for example a current time of 1,000,000 and an stime of
            // 940,000 give 60,000. A comment sent locally gets its stime in the same unit from
            // sendComment.
            mUgcUserTime.setText(Utils.getInstance().getTimeGapStrByMillSecond(mCalendar.getTimeInMillis()-mCommentMainItem.getStime()));
            // Orange style only for tag color 1, the other style for every other value, including
            // 0.
            if (mCommentMainItem.getTagColor()!=TAGCOLOR_FD9F00){
                mUgcUserTag.setBackgroundResource(R.drawable.ugc_tagcolor_0);
                mUgcUserTag.setTextColor(getColor(R.color.rgb_1ED1C7));
            }else {
                mUgcUserTag.setBackgroundResource(R.drawable.ugc_tagcolor_1);
                mUgcUserTag.setTextColor(getColor(R.color.rgb_FD9F00));
            }
            mUgcUserTag.setText(mCommentMainItem.getTag());
            mImageLoader.displayImage(mCommentMainItem.getHeadimgurl(),mUgcUserIcon);
            mUgcUserContent.setText(mCommentMainItem.getContent());
            // A count of zero or less shows an empty label instead of "0".
            if (mCommentMainItem.getPraiseNum()>0){
                mUgcUserPraiseNum.setText(""+mCommentMainItem.getPraiseNum());
            }else {
                mUgcUserPraiseNum.setText("");
            }

            if (mCommentMainItem.getCommentNum()>0){
                mUgcUserCommentNum.setText(""+mCommentMainItem.getCommentNum());
            }else {
                mUgcUserCommentNum.setText("");
            }

            if (mCommentMainItem.isPraised()){
                mUgcUserPraiseIcon.setActivated(true);
            }else {
                mUgcUserPraiseIcon.setActivated(false);
            }

            // The list is cleared and refilled in place because mPicAdapter and the picture
            // controller hold this same list instance.
            mUserPicArr.clear();
            mUserPicArr.addAll(mCommentMainItem.getPics());
            // The post id is stored on the praise button so onClick can read it back from the tag.
            mUgcBottomPraiseLayout.setTag(R.string.ugc_mes_id,mCommentMainItem.getId());

            // A new picture controller is built on every header update, bound to the author layout
            // with this activity as its click listener.
            mUgcPicController = new UgcMesPicController(this, mUgcAuthorLayout,this,mUserPicArr,mMesId);
        }
    }

    @Override
    public void onClick(View v) {
        // Picture views carry a ugc_pic_item tag and a position tag; the pager opens on the main
        // post's pictures at the tapped position.
        if (v.getTag(R.string.ugc_pic_item)!=null){
            Object ugcMesIdObj = v.getTag(R.string.ugc_mes_id);
            Object picPosObj = v.getTag(R.string.ugc_pic_pos);
            if (ugcMesIdObj!=null && picPosObj!=null){
                int ugcMesPicPos = (int)picPosObj;
                showImagePager(mCommentMainItem.getPics(),ugcMesPicPos);
            }
        }
        // The exit button must work even when loading the post failed. Every other view needs
        // mCommentMainItem, so they return early while it is null.
        if (v.getId() == R.id.mUgcCommentExit) {
        } else {
            if (mCommentMainItem == null){
                return;
            }
        }
        // The send view is activated only while the input is non-empty (see updateSendStatus), so
        // an inactive tap does nothing.
        if (v.getId() == R.id.mUgcCommentSend) {
            if (v.isActivated()){
                sendComment();
            }
        }else if (v.getId() == R.id.mUgcCommentBottomCommentLayout) {
            // Unlike the praise branches, this casts the tag without a null check, so the adapter
            // must always set ugc_mes_id on this view.
            int commentId = (int)v.getTag(R.string.ugc_mes_id);
            UgcCommentItem commentItem = getItemById(commentId);
            if (commentItem!=null){
                mCurrentCommentItem.setSubReplyId(commentId);
                mCurrentCommentItem.setSubReplyContent(commentItem.getReplyCurrentIdContent());
                updateReplyContentView();
                mUgcCommentInput.requestFocus();
                mInputManager.showSoftInput(mUgcCommentInput,0);
            }
        }else if (v.getId() == R.id.mUgcCommentExit){
            finish();
        }else if (v.getId() == R.id.mUgcBottomCommentLayout){
            mCurrentCommentItem.setSubReplyId(0);
            mCurrentCommentItem.setSubReplyContent("");
            updateReplyContentView();
            mUgcCommentInput.requestFocus();
            mInputManager.showSoftInput(mUgcCommentInput,0);
        }else if (v.getId() == R.id.mUgcBottomPraiseLayout){
            Object idObj = v.getTag(R.string.ugc_mes_id);
            if (idObj!=null){
                int id = (int)idObj;
                if (mCommentMainItem.isPraised()){
                    unPraise(id);
                }else {
                    praise(id);
                }
            }
        }else if (v.getId() == R.id.mUgcCommentBottomPraiseLayout){
            Object idObj = v.getTag(R.string.ugc_mes_id);
            if (idObj!=null){
                int id = (int)idObj;
                UgcCommentItem commentItem = getItemById(id);
                if (commentItem!=null){
                    if (commentItem.isPraised()){
                        unPraise(id);
                    }else {
                        praise(id);
                    }
                }
            }
        }

        // Tapping the picture inside the open pager closes it.
        if (v.getId() == R.id.mMainPicLayout){
            hideImagePager();
        }
    }

    /**
     * Fades the gallery in over 300 ms and builds a new pager adapter for the given urls. Old page
     * listeners are cleared first, so only one position indicator listener, sized to this list,
     * stays attached.
     */
    private void showImagePager(ArrayList<String> urlList, int curPos) {
        mUgcCommentGaleryLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(300);
        mUgcCommentGaleryLayout.startAnimation(alphaAnimation);

        PicPagerAdapter galleryPicAdapter = new PicPagerAdapter(this, mInflater, urlList, this);
        mUgcCommentGallery.setAdapter(galleryPicAdapter);
        mUgcCommentGallery.clearOnPageChangeListeners();
        mUgcCommentGallery.addOnPageChangeListener(new PicPageScrollListener(mUgcCommentGalleryPos, urlList.size()));
        // The start page is set after the adapter, because a ViewPager without an adapter has no
        // pages to select.
        mUgcCommentGallery.setCurrentItem(curPos);
    }

    /**
     * Hides the gallery immediately by setting it to GONE.
     */
    private void hideImagePager() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(300);
        mUgcCommentGaleryLayout.setVisibility(View.GONE);
    }

    /**
     * Needs mCommentMainItem to be loaded; compares against the post's id, not mMesId.
     */
    private boolean isMainId(int id){
        return id == mCommentMainItem.getId();
    }

    /**
     * Linear search returning the first item with this id, or null when the id is absent or the
     * list is empty.
     */
    private UgcCommentItem getItemById(int id){
        for (UgcCommentItem item:mUgcCommentData){
            if (item.getId()==id){
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first matching item, for example 1 for id 7 in ids [5, 7, 9], and
     * -1 on an empty list. If the id is absent it returns size-1, so callers call it only after
     * getItemById has found the item.
     */
    private int getItemPosById(int id){
        int pos = -1;
        for (UgcCommentItem item:mUgcCommentData){
            pos++;
            if (item.getId()==id){
                break;
            }
        }
        return pos;
    }

    /**
     * Builds a getcomments GET with limit, direct, laststamp and the post id. dataFlag travels
     * with the callback and comes back as the event extra, where 0 replaces the list and 1 appends
     * to it. For example onLoadMore sends limit 10, direct 0, the last item's stime and flag 1.
     */
    private void requestCommentData(int num, int getLatestData, long curStamp, final int dataFlag) {
        String url = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(num));
        params.put("direct", Integer.toString(getLatestData));
        params.put("laststamp", Long.toString(curStamp));
        params.put("id", Long.toString(mMesId));
        params.put("action", "getcomments");
        String getCommentDataRequestUrl = url + mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(getCommentDataRequestUrl, new UgcCommentListCallback(this, dataFlag));
    }
    /**
     * Posts the draft text as a comment on the post, adding the subreply id and quoted content
     * only when the draft is a reply to a comment. The result comes back as a success or failure
     * event.
     */
    private void sendComment(){
        mCurrentCommentItem.setContent(mCommentStr);
        String url = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams() + Utils.getInstance().getApiActionParams("create");
        Map<String, String> params = new HashMap<>();
        params.put("replyid", Long.toString(mMesId));
        params.put("content", mCommentStr);
        if (mCurrentCommentItem.isSubReply()){
            params.put("subreplyid", Long.toString(mCurrentCommentItem.getSubReplyId()));
            params.put("subreplycontent", mCurrentCommentItem.getSubReplyContent());
        }
        // no files attached
        HashMap<String, String> file = new HashMap<String, String>();
        NetController.getInstance().AsynPostFiles(file, params, url, new UgcCommentCallBack(this));
        // Stime is set locally right after sending, so the clone inserted on success shows the
        // time of sending.
        mCurrentCommentItem.setStime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Resets the input after a successful send. The draft's content is left as it is and is
     * replaced on the next send.
     */
    private void onSendCommentSucc(){
        mUgcCommentInput.clearFocus();
        // Clearing the text fires CommentWatcher, which empties mCommentStr and deactivates the
        // send button.
        mUgcCommentInput.setText("");
        mCurrentCommentItem.setSubReplyContent("");
        mCurrentCommentItem.setSubReplyId(0);
        updateReplyContentView();
        mInputManager.hideSoftInputFromWindow(mUgcCommentRoot.getWindowToken(), 0);

    }

    /**
     * Shows the quoted comment above the input only while the draft is a reply to a comment;
     * otherwise the bar is hidden and emptied.
     */
    private void updateReplyContentView(){
        if (mCurrentCommentItem!=null && mCurrentCommentItem.isSubReply()){
            mUgcReplyContent.setVisibility(View.VISIBLE);
            mUgcReplyContent.setText(mCurrentCommentItem.getSubReplyContent());
        }else {
            mUgcReplyContent.setVisibility(View.GONE);
            mUgcReplyContent.setText("");
        }
    }

    /**
     * Pull to refresh reloads the first page and replaces the list; load more requests 10 items
     * after the last item's stime and appends them.
     */
    class LoadingListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            requestCommentData(10, 1, 0, 0);
        }

        @Override
        public void onLoadMore() {
            // The list is capped by item count: once it holds 200 or more items, no further pages
            // are requested and the footer shows no more.
            if (mUgcCommentData.size() >= 200) {
                mUgcCommentList.setNoMore(true);
            } else {
                requestCommentData(10, 0, mLastMaxStamp, 1);
            }
        }

    }

    /**
     * The flag goes to BaseCallback, and the list event forwards mAddDataFlag from it as the merge
     * mode.
     */
    class UgcCommentListCallback extends BaseCallback {
        public UgcCommentListCallback(Context context, int flag) {
            super(context, flag);
        }

        @Override
        public void onHttpFail(int errCode, Exception e) {
            EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_LIST_FAIL, null));
        }

        @Override
        public void onBusinessFail(int errCode, String msg, Exception e) {
            EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_LIST_FAIL, null));
        }

        @Override
        public void onHttpSucc(String body) throws Exception {
            Gson gson = new Gson();
            BaseApiResult result = gson.fromJson(body, BaseApiResult.class);
            Utils utils = Utils.getInstance();
            if (result.getCode() == 0) {
                JsonObject jsonObj = JsonParser.parseString(body).getAsJsonObject();
                JsonArray messagesArr = utils.getJsonArray(jsonObj, "messages");
                // The list event is posted only when "messages" is present, and the main event
                // only when "main" is present, so a response can yield either, both or neither.
                if (messagesArr != null) {
                    Type type = new TypeToken<ArrayList<UgcCommentItem>>() {
                    }.getType();
                    ArrayList<UgcCommentItem> items = gson.fromJson(messagesArr.toString(), type);
                    EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_LIST_SUCC, items, mAddDataFlag));
                }
                JsonObject mainJson = utils.getJsonObject(jsonObj, "main");
                if (mainJson != null) {
                    UgcCommentItem mainCommentItem = gson.fromJson(mainJson.toString(), UgcCommentItem.class);
                    EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_MAIN_SUCC, mainCommentItem));
                }
            }
        }
    }

    /**
     * Result of creating a comment; on success it posts the new comment's id from the response.
     */
    class UgcCommentCallBack extends BaseCallback {
        public UgcCommentCallBack(Context context) {
            super(context);
        }

        @Override
        public void onHttpFail(int errCode, Exception e) {
            EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_FAIL, null));
        }

        @Override
        public void onBusinessFail(int errCode, String msg, Exception e) {
            EventBus.getDefault().post(new UgcCommentMessageEvent(UGC_COMMENT_FAIL, null));
        }

        @Override
        public void onHttpSucc(String body) throws Exception {
            Gson gson = new Gson();
            BaseApiResult result = gson.fromJson(body, BaseApiResult.class);
            if (result.getCode() == 0) {
                UgcCommentMessageEvent event = new UgcCommentMessageEvent(UGC_COMMENT_SUCC,Integer.valueOf(result.getId()));
                EventBus.getDefault().post(event);
            }
        }

    }


    /**
     * Keeps mCommentStr and the send button state in step with each edit of the input.
     */
    class CommentWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            mCommentStr = charSequence.toString();
            updateSendStatus();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Active for any non-empty text: "" gives false, while a single space, with length 1, gives
     * true.
     */
    private void updateSendStatus(){
        if ((mCommentStr!=null && mCommentStr.length()>0)){
            mUgcCommentSend.setActivated(true);
        }else {
            mUgcCommentSend.setActivated(false);
        }
    }

    /**
     * For the post, the praise is added and the whole header is redrawn; for a comment, only that
     * row is changed and redrawn. Ids not in the list are ignored.
     */
    private void onPraiseSucc(int id,boolean isMain){
        if (isMain){
            mCommentMainItem.addPraise();
            updateMainView();
        }else {
            UgcCommentItem commentItem = getItemById(id);
            if (commentItem!=null){
                commentItem.addPraise();
                int pos = getItemPosById(id);
                // getItemPosById ran after getItemById found the item, so pos is the item's index.
                if (pos>=0 && pos<=mUgcCommentData.size()){
                    mUgcCommentList.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Mirror of onPraiseSucc, removing one praise instead.
     */
    private void onUnPraiseSucc(int id,boolean isMain){
        if (isMain){
            mCommentMainItem.delPraise();
            updateMainView();
        }else {
            UgcCommentItem commentItem = getItemById(id);
            if (commentItem!=null){
                commentItem.delPraise();
                int pos = getItemPosById(id);
                if (pos>=0 && pos<=mUgcCommentData.size()){
                    mUgcCommentList.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Sends an unpraise GET for the id. Counts change only when an "event_ugc_unpraise" event with
     * that id reaches onMessageEvent, not here.
     */
    private void unPraise(int id){
        String url = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("id", Integer.toString(id));
        params.put("action", "unpraise");
        String requestUrl = url + mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(requestUrl, new UgcCommentUnPraiseCallback(this));
    }

    /**
     * Sends a praise GET for the id; counts change only when an "event_ugc_praise" event with that
     * id is handled.
     */
    private void praise(int id){
        String url = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("id", Integer.toString(id));
        params.put("action", "praise");
        String requestUrl = url + mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(requestUrl, new UgcCommentPraiseCallback(this));
    }


    /**
     * First maps the event type string to an index, then acts on the index. Unknown types keep -1
     * and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UgcCommentMessageEvent eventData) {
        int eventIndex = -1;
       switch (eventData.mType){
           case UGC_COMMENT_MAIN_SUCC:
                eventIndex = 0;
                break;
           case UGC_COMMENT_LIST_SUCC:
                eventIndex = 1;
                break;
           case UGC_COMMENT_SUCC:
               eventIndex = 2;
                break;
           case "event_ugc_praise":
               eventIndex = 3;
                break;
           case "event_ugc_unpraise":
               eventIndex = 4;
                break;
           case UGC_COMMENT_LIST_FAIL:
               eventIndex = 5;
                break;
           case UGC_COMMENT_FAIL:
               eventIndex = 6;
                break;
       }
        switch (eventIndex) {
            case 0:
                // Only the first main event is applied. Later list responses leave the local
                // header object alone, so praise and comment counts changed here are kept.
                if (mIsFirst) {
                    mCommentMainItem = (UgcCommentItem) eventData.mObject;
                    updateMainView();
                }
                mIsFirst = false;
                break;
            case 1:
                ArrayList<UgcCommentItem> commentItems = (ArrayList<UgcCommentItem>) eventData.mObject;
                int flag = (int) eventData.mExtra;
                mUgcCommentList.refreshComplete();
                // An empty page marks the list as having no more items, on a refresh as well as on
                // load more, and leaves the data unchanged.
                if (commentItems.size() <= 0) {
                    mUgcCommentList.setNoMore(true);
                } else {
                        // 0: replace, 1: append, 2: prepend
                        switch (flag) {
                            case 0:
                                mUgcCommentData.clear();
                                mUgcCommentData.addAll(commentItems);

                                break;
                            case 2:
                                mUgcCommentData.addAll(0, commentItems);
                                break;
                            case 1:
                                mUgcCommentData.addAll(mUgcCommentData.size(), commentItems);
                                break;
                        }
                        // After any merge the whole list is redrawn and both stamps are read from
                        // the ends. For example, appending items with stimes 500 and 400 makes
                        // mLastMaxStamp 400.
                        mUgcCommentAdapter.notifyDataSetChanged();
                        if (mUgcCommentData.size() > 0) {
                            mLastMaxStamp = mUgcCommentData.get(mUgcCommentData.size() - 1).getStime();
                            mLastMinStamp = mUgcCommentData.get(0).getStime();
                        }

                }
                break;
            case 2:
                // The draft gets the server id and a clone is inserted at the top, so later edits
                // to the draft do not change the shown item. The clone is taken before
                // onSendCommentSucc clears the draft's reply fields, so the inserted item keeps
                // its quote.
                int commentId = (int)eventData.mObject;
                mCurrentCommentItem.setId(commentId);
                UgcCommentItem commentItem = mCurrentCommentItem.clone();
                mUgcCommentData.add(0,commentItem);
                mUgcCommentAdapter.notifyItemInserted(0);
                mCommentMainItem.addCommentNum();
                onSendCommentSucc();
                updateMainView();
                break;
            case 3:
                // isMainId decides whether the header or a list row is updated.
                int commentIdPraise = (int)eventData.mObject;
                onPraiseSucc(commentIdPraise,isMainId(commentIdPraise));
                break;
            case 4:
                int commentIdUnPraise = (int)eventData.mObject;
                onUnPraiseSucc(commentIdUnPraise,isMainId(commentIdUnPraise));
                break;
            case 5:
                // Stops the refresh or load indicator so the list can be pulled again, then shows
                // a retry message.
                mUgcCommentList.refreshComplete();
                Toast.makeText(this, R.string.net_err_retry, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                // The draft stays in the input, so the user can send it again.
                Toast.makeText(this, R.string.ugc_create_err, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

    }

    @Override
    public void onSoftKeyboardClosed() {

    }

    /**
     * While the gallery is open, back only closes it.
     */
    @Override
    public void onBackPressed() {
        if (mUgcCommentGaleryLayout.getVisibility()==View.VISIBLE){
            hideImagePager();
        }else {
           // When opened from a push notification, back launches MainActivity in this one's place.
           if (mPageSource!=null && "push".equals(mPageSource)){
                Intent goMainActivityIntent = new Intent();
                goMainActivityIntent.setClass(this, MainActivity.class);
                startActivity(goMainActivityIntent);
                finish();
            }else {
               super.onBackPressed();
           }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results reach the screen only as EventBus events; registered from onCreate until here.
        EventBus.getDefault().unregister(this);
    }
}
