/*
 * Drives the user's own page: a header with name, avatar and sex icon read from the global login
 * state, and a paged list of the user's activities fetched from the "mine" API. initView wires the
 * views, shows the header and asks for the first page. onLoadMineMineDataFinish then replaces or
 * appends to mMineDataList, the same list the adapter draws. Header clicks open settings, profile
 * or login. List clicks either open a live room or send a cancel request, and the cancel handlers
 * update or remove the items that carry the room id in the result.
 */
package com.velmezo.cn.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.home.CalendarController;
import com.velmezo.cn.home.HomeTalkBaseData;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.setting.ProfileActivity;
import com.velmezo.cn.setting.SettingActivity;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click listener for its own header views and, through the adapter it is handed to, for
 * list item views too.
 */
public class MineDelegate extends BaseModule implements View.OnClickListener {

    private ImageView mMineArrow;

    private CircleImageView mMineUserIcon;
    private View mMineUserIconLayout;
    private TextView mMineUserName;
    private ImageView mMineUserSex;
    private TextView mMineLogin;
    private XRecyclerView mMineActListView;
    private ImageView mMineHeaderSetting;
    private ImageView mMineHeaderProfile;
    private LinearLayout mMineLayout;

    private Context mContext;

    private MineAdapter mMineAdapter;
    /**
     * Shared with MineAdapter by reference, so every change here needs a notify call before the
     * list redraws it.
     */
    private ArrayList<HomeTalkBaseData> mMineDataList = new ArrayList<HomeTalkBaseData>();
    /**
     * Page size sent as limit in each request.
     */
    private int mLimit = 10;

    /**
     * Set in onCreate and used by onClick, the cancel handlers and handleCancelMeet, so onCreate
     * must run before any of them.
     */
    private ParentInterface mParent;

    private ImageLoader mImageLoader;
    private Userinfo mUserinfo;
    private Utils mUtils;
    /**
     * Room picked from a list item, kept while the permission request with code 49 is pending so
     * handleRoomdetailOnPermissionAgreed can still open it later.
     */
    private int mRoomId;
    private long mLastMinStamp = Integer.MAX_VALUE;
    /**
     * Stime of the last item of the latest non-empty page; load-more sends it as laststamp to
     * continue after that item.
     */
    private long mLastMaxStamp = 0;

    public MineDelegate(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * Refresh asks for direct=1 from stamp 0 with flag 0, which replaces the list. Load-more asks
     * for direct=0 from mLastMaxStamp with flag 1, which appends.
     */
    class LoadingListener implements  XRecyclerView.LoadingListener{
        public void onRefresh(){
            requestMineData(mLimit,1,0,0);
        }
        public void onLoadMore(){
            requestMineData(mLimit,0,mLastMaxStamp,1);
        }
    };


    @Override
    public void onCreate(Activity activity, ParentInterface parent) {
        this.mParent = parent;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // Views are looked up before updateUserInfo runs at the end, since it writes into them.
        this.mMineUserIcon = view.findViewById(R.id.mMineUserIcon);
        this.mMineUserIconLayout = view.findViewById(R.id.mMineUserIconLayout);

        this.mMineUserName = view.findViewById(R.id.mMineUserName);
        this.mMineLogin = view.findViewById(R.id.mMineLogin);
        this.mMineActListView = view.findViewById(R.id.mMineActListView);
        this.mMineHeaderSetting = view.findViewById(R.id.mMineHeaderSetting);
        this.mMineHeaderProfile = view.findViewById(R.id.mMineHeaderProfile);
        this.mMineUserSex = view.findViewById(R.id.mMineUserSex);
        this.mMineArrow = view.findViewById(R.id.mMineArrow);
        // Passing this makes onClick handle item clicks as well.
        this.mMineAdapter = new MineAdapter(mContext, mMineDataList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mMineActListView.setLayoutManager(linearLayoutManager);
        this.mMineActListView.setAdapter(mMineAdapter);
        this.mMineActListView.setLoadingListener(new LoadingListener());
        this.mMineActListView.setLimitNumberToCallLoadMore(2);
        this.mMineActListView.setFootViewText(mContext.getString(R.string.loading_note),"   ");
        this.mMineLogin.setOnClickListener(this);
        this.mMineArrow.setOnClickListener(this);
        mMineHeaderSetting.setOnClickListener(this);
        this.mMineHeaderProfile.setOnClickListener(this);
        mMineUserIconLayout.setOnClickListener(this);
        mMineUserName.setOnClickListener(this);

        // The image loader must be ready before updateUserInfo, which loads the avatar with it.
        this.mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        this.mUtils = Utils.getInstance();

        updateUserInfo();
        // First page: direct 1, stamp 0, flag 0, so the list is replaced.
        requestMineData(this.mLimit,1, 0, 0);
    }

    @Override
    public void onShow(){

        queryCalendar();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mMineLogin){
            mParent.requestLoginPage();
        }else if(v.getId() == R.id.mMineItemLayout){
            // Item views must carry integer status and room id tags; a missing tag makes the
            // unboxing cast fail.
            int status = (int) v.getTag(R.string.mine_item_tag_status);
            mRoomId = (int) v.getTag(R.string.home_item_tag_roomid);
            // Request code 49; if permission is not granted yet, this returns and the room opens
            // later from onPermissionFinish once the user grants it.
            if(!mParent.checkAndApplyPermission(49)) return;
            handleRoomdetailOnPermissionAgreed();
        }else if(v.getId() == R.id.mMineHeaderSetting){
            // Settings need a logged-in user; otherwise the login page is asked for instead.
            if(GlobalStatus.mLoginStatus){
                Intent intent =new Intent();
                intent.setClass(mContext,SettingActivity.class);
                mParent.skipToActivityForResult(intent,19);
            }else {
               mParent.requestLoginPage();
            }

        }else if(v.getId() == R.id.mMineArrow || v.getId() == R.id.mMineUserIconLayout || v.getId() == R.id.mMineUserName
                || v.getId() == R.id.mMineHeaderProfile){
            Intent intent = new Intent();
            intent.setClass(mContext, ProfileActivity.class);
            mParent.skipToActivityForResult(intent, 13);
        }else if(v.getId() == R.id.mMineItemHotGo){
            int status = (int) v.getTag(R.string.mine_item_tag_status);
            int roomid = (int) v.getTag(R.string.home_item_tag_roomid);
            int actionType = (int) v.getTag(R.string.mine_item_tag_actiontype);

            // Status 1 opens the room at once, without the permission check used for whole-item
            // clicks; status 0 cancels through authorCancelMeet for actionType 1 or
            // audienceCancelPartMeet for 2, and any other status or type does nothing.
            if(status == 1){
                Intent intent = new Intent();
                intent.putExtra("roomid",roomid);
                intent.setClass(mContext,LiveRoomActivity.class);
                mParent.skipToActivity(intent);
            }else if(status == 0){
                if(actionType == 1) {
                    authorCancelMeet(roomid);
                }else if (actionType == 2){
                    audienceCancelPartMeet(roomid);
                }
            }
        }
    }

    private void handleRoomdetailOnPermissionAgreed(){
        Intent intent = new Intent();
        intent.putExtra("roomid",mRoomId);
        intent.setClass(mContext,LiveRoomActivity.class);
        mParent.skipToActivityForResult(intent, 57);
    }

    /**
     * Login and logout both reload the first page and redraw the header.
     */
    @Override
    public void onUserLogin() {
        requestMineData(mLimit, 1, 0, 0);
        updateUserInfo();
    }

    @Override
    public void onUserLogout() {
        requestMineData(mLimit, 1, 0, 0);
        updateUserInfo();
    }

    @Override
    public void updateUserInfo() {
        // The name is set in both states; only the avatar, sex icon, login button and arrow switch
        // with mLoginStatus.
        this.mMineUserName.setText(GlobalStatus.mUserinfo.getName());
        if(GlobalStatus.mLoginStatus){
            mImageLoader.displayImage(GlobalStatus.mUserinfo.getHeadimgurl(), mMineUserIcon);
            mMineLogin.setVisibility(View.INVISIBLE);
            mMineArrow.setVisibility(View.VISIBLE);
            // Sex 1 shows the boy icon, 2 the girl icon, any other value hides the icon.
            if(GlobalStatus.mUserinfo.getSex() == 1) {
                mMineUserSex.setImageResource(R.mipmap.me_icon_boy);
                mMineUserSex.setVisibility(View.VISIBLE);
            }else if (GlobalStatus.mUserinfo.getSex() == 2){
                mMineUserSex.setImageResource(R.mipmap.me_icon_girl);
                mMineUserSex.setVisibility(View.VISIBLE);
            }else {
                mMineUserSex.setVisibility(View.INVISIBLE);
            }
        }else {
            mImageLoader.displayImage(Utils.DEFAULT_USER_ICON_URL, mMineUserIcon);
            mMineLogin.setVisibility(View.VISIBLE);
            mMineArrow.setVisibility(View.INVISIBLE);
            mMineUserSex.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onMeetCancelSucc(MeetCancelApiResult result) {
        super.onMeetCancelSucc(result);
        // Each item with the room id loses its calendar event and is marked with status -1, but
        // stays in the list.
        for(int i = 0; i < mMineDataList.size(); i++){
            HomeTalkBaseData homeTalkBaseData = mMineDataList.get(i);
            if(homeTalkBaseData.getRoomid() == result.getRoomid()){
                handleCancelMeet(homeTalkBaseData);
                homeTalkBaseData.setStatus(-1);
            }
        }
        mParent.notifyNeedUpdateAllView();
        mMineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActionCancelSucc(MeetCancelApiResult result) {
        for(int i = 0; i < mMineDataList.size(); i++){
            HomeTalkBaseData homeTalkBaseData = mMineDataList.get(i);
            if(homeTalkBaseData.getRoomid() == result.getRoomid()){
                handleCancelMeet(homeTalkBaseData);
                // After remove(i) the next item shifts into slot i, so i-- (applied after
                // notifyItemRemoved receives i) makes the loop revisit that slot; with items A and
                // B for room 5 at 0 and 1, A is removed at 0, i drops to -1 and returns to 0, and
                // B is removed there too.
                mMineDataList.remove(i);
                mMineActListView.notifyItemRemoved(mMineDataList, i--);
            }
        }
        mParent.notifyNeedUpdateAllView();
    }

    @Override
    public void onActionCancelFail() {
        Toast.makeText(mContext,R.string.cancel_fail_note,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMeetCancelFail() {
        super.onMeetCancelFail();
        Toast.makeText(mContext,R.string.cancel_fail_note,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRoomStatusChange(int roomId, int status) {
        super.onRoomStatusChange(roomId, status);
        // Sets the status on each item with this room id and redraws only those rows.
        for(int i = 0; i < mMineDataList.size(); i++){
            HomeTalkBaseData homeTalkBaseData = mMineDataList.get(i);
            if(homeTalkBaseData.getRoomid() == roomId){
                homeTalkBaseData.setStatus(status);
                mMineActListView.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void networkRefresh() {
        super.networkRefresh();
        updateUserInfo();
        requestMineData(this.mLimit,1, 0, 0);
    }

    private void queryCalendar(){

    }

    private void handleCancelMeet(HomeTalkBaseData homeTalkBaseData) {
        // Without calendar permission nothing is deleted and nothing is reported.
        if(!mParent.checkCalendarPermission(false)) return;
        CalendarController calendarController = new CalendarController(mContext);
        // The event is looked up by book name and theme; a failed delete is sent as an analytics
        // event carrying both values.
        if (!calendarController.deleteCalendarEvent(homeTalkBaseData.getBookName(), homeTalkBaseData.getTheme())) {
            YoumenController.getInstance().getYoumenObject().addButton("CalendarDelFail").addType("bookname_" + homeTalkBaseData.getBookName()).addValue("theme_" + homeTalkBaseData.getTheme()).commit(mContext,"PageMain");
        }
    }

    /**
     * Only the operate value and the callback differ from audienceCancelPartMeet.
     */
    private void authorCancelMeet(int roomid){
        String commonApi = mUtils.getApiCommonPart();
        String apiCommonStr = mUtils.getApiCommonParams();

        // URL is the common part, then the endpoint name, then the common params, then the query
        // string built from the map.
        String mainApi = commonApi + "meet" + apiCommonStr;
        String apiQueryStr = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("roomid", Integer.toString(roomid));
        map.put("operate", Integer.toString(-1));
        map.put("action", "meethandle");
        apiQueryStr = mainApi + mUtils.getQueryStr(map);

        // Runs asynchronously; MineMeetCancelCallback posts a success or failure event when the
        // response arrives.
        NetController.getInstance().AsynGet(apiQueryStr,new MineMeetCancelCallback(mContext));

    }
    private void audienceCancelPartMeet(int roomid){
        String commonApi = mUtils.getApiCommonPart();
        String apiCommonStr = mUtils.getApiCommonParams();

        String mainApi = commonApi + "meet" + apiCommonStr;
        String apiQueryStr = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("roomid", Integer.toString(roomid));
        map.put("operate", Integer.toString(13));
        map.put("action", "meethandle");
        apiQueryStr = mainApi + mUtils.getQueryStr(map);

        NetController.getInstance().AsynGet(apiQueryStr,new ActionMeetCancelCallback(mContext));
    }

    /**
     * direct and laststamp pick the page; addDataFlag is not sent but handed to MineDataCallback
     * to tell replace from append when the page arrives.
     */
    private void requestMineData(int limit,int direct,long laststamp,int addDataFlag){
        String commonApi = mUtils.getApiCommonPart();
        String apiCommonStr = mUtils.getApiCommonParams();
        String mainApi = commonApi + "mine" + apiCommonStr;
        String apiQueryStr = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("limit", Integer.toString(limit));
        map.put("direct", Integer.toString(direct));
        map.put("laststamp", Long.toString(laststamp));
        map.put("action", "mineact");
        apiQueryStr = mainApi + mUtils.getQueryStr(map);

        NetController.getInstance().AsynGet(apiQueryStr,new MineDataCallback(mContext, addDataFlag));
    }


    @Override
    public void onLoadMineMineDataFinish(ArrayList<MineTalkBaseData> datalist, int addDataType) {
        super.onLoadMineMineDataFinish(datalist, addDataType);
        // 0 replaces the list, 1 appends a further page
        if (addDataType == 0) {
            mMineDataList.clear();
            mMineDataList.addAll(datalist);
            mMineAdapter.notifyDataSetChanged();
        } else if (addDataType == 1) {
            mMineDataList.addAll(datalist);
            mMineAdapter.notifyDataSetChanged();
        }
        this.mMineActListView.refreshComplete();
        // An empty page sets no-more on the list; a non-empty one moves mLastMaxStamp to its last
        // item, so a page ending in stime 500 makes the next load-more ask from 500.
        if (datalist.size() <= 0) {
            mMineActListView.setNoMore(true);
        } else {
            if (datalist.size() > 0) {
                mLastMaxStamp = datalist.get(datalist.size() - 1).getStime();
            }
        }

    }
    @Override
    public void onPermissionFinish(int requestCode, String[] permissions, int[] grantResults){
        super.onPermissionFinish(requestCode, permissions, grantResults);
        // Only request code 49, from an item click, is handled here.
        if (requestCode == 49) {
            // With an empty grantResults array the loop never runs, and the room still opens.
            boolean gotPermission = true;
            // Every grant result must be granted for the room to open.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    gotPermission = false;
                }
            }
            if(gotPermission){
                handleRoomdetailOnPermissionAgreed();
            }else {
                Toast.makeText(mContext,R.string.home_permission_note,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
