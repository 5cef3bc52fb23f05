/*
 * Runs the home screen's two tabs: a today page with a horizontal list of the user's own rooms
 * above a vertical, pull-to-refresh list of hot rooms, and a history page with its own list. init
 * binds each list view to an adapter over a field-held ArrayList, so the load-finished callbacks
 * only clear, refill or edit those lists and then notify. A click on a hot item either opens the
 * room at once, or stores the room id, asks the parent for login or a permission, and continues
 * from onPermissionFinish. A successful talk or listen reply moves that room from the hot list
 * into the mine list and may add a calendar entry.
 */
package com.velmezo.cn.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.create.CreateMeetActivity;
import com.velmezo.cn.history.HistoryActivity;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeDelegate extends BaseModule implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private View mHomeLayout;
    private RecyclerView mHomeMineListView;
    private XRecyclerView mHomeHotTalkListView, mHomeHisListView;
    private ArrayList<HomeTalkBaseData> mMineListData, mHotListData;
    private ArrayList<HisTalkData> mHisListData;
    private RecyclerView.Adapter mMineAdapter, mHotAdapter, mHisAdapter;
    private TextView mHomeHeaderHis, mHomeHeaderToday, mHomeMineNote, mHomeMineEmpty;
    /**
     * Index of the shown tab, compared against PAGE_NEW and PAGE_HIS; it starts at 0, so the first
     * adjustPage call shows the today page.
     */
    private int mCurrentPage;
    private final int PAGE_NEW = 0, PAGE_HIS = 1;
    /**
     * Start times of the last and first hot item, updated after each non-empty hot load; the max
     * is sent as laststamp when more items are loaded. Integer.MAX_VALUE is widened to long here.
     */
    private long mLastMaxStamp = 0, mLastMinStamp = Integer.MAX_VALUE;
    /**
     * Cap on the hot list: once it holds 100 or more items, load-more sends no request and shows
     * the no-more footer; with pages of 10, ten full pages reach it.
     */
    private final int HOT_MAX_NUM = 100;
    private CallbackUpdate mCallbackUpdate;
    private View mHomeHomeLayout, mHomeHisLayout, mHomeMineEmptyLayout;
    private ImageView mHomeCreateIcon;
    private CalendarController mCalendarController;
    private ParentInterface mParent;
    /**
     * Room id of the last clicked item, kept in a field so that a permission result arriving later
     * in onPermissionFinish acts on the same room.
     */
    private int mRoomid;
    private int mPastStatus;
    private final int ACTION_CLICK_LISTEN = 0, ACTION_CLICK_TALK = 1;
    private int mPastAction = ACTION_CLICK_LISTEN;
    private SpannableStringBuilder emptyNoteBuilder;
    private View mHomeHotTalkFootView;
    /**
     * True only from onCreate to the end of the next init, so the first sync after creation passes
     * true and later initView calls pass false.
     */
    private boolean mFirstFlag = false;

    public HomeDelegate(Context context){
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Activity activity, ParentInterface parent){
        mParent = parent;
        mInflater = activity.getLayoutInflater();
        mCalendarController = new CalendarController(mContext);
        mCallbackUpdate = CallbackUpdate.getInstance(mContext);
        mFirstFlag = true;
    }

    @Override
    public void initView(View view){
        super.initView(view);
        mHomeHisLayout = view.findViewById(R.id.mHomeHisLayout);
        mHomeHomeLayout = view.findViewById(R.id.mHomeHomeLayout);
        mHomeMineListView = view.findViewById(R.id.mHomeMineListView);
        mHomeHotTalkListView = view.findViewById(R.id.mHomeHotTalkListView);
        mHomeHisListView = view.findViewById(R.id.mHomeHisListView);
        mHomeLayout = view.findViewById(R.id.mHomeLayout);
        mHomeHeaderToday = view.findViewById(R.id.mHomeHeaderToday);
        mHomeHeaderHis = view.findViewById(R.id.mHomeHeaderHis);
        mHomeMineNote = view.findViewById(R.id.mHomeMineNote);
        mHomeMineEmpty = view.findViewById(R.id.mHomeMineEmpty);
        mHomeMineEmptyLayout = view.findViewById(R.id.mHomeMineEmptyLayout);
        mHomeCreateIcon = view.findViewById(R.id.mHomeCreateIcon);
        // Inflated with no parent, so it starts detached from any view.
        mHomeHotTalkFootView = mInflater.inflate(R.layout.home_talking_bottom, null);
        // init uses every view looked up above, so it must stay after them.
        init();
    }

    @Override
    public void onShow(){
        mHomeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide(){
        // INVISIBLE keeps the layout's space, unlike GONE.
        mHomeLayout.setVisibility(View.INVISIBLE);
    }

    private void init(){
        mMineListData = new ArrayList<>();
        mHotListData = new ArrayList<>();
        mHisListData = new ArrayList<>();

        // Each list gets its own LayoutManager, because a RecyclerView cannot share one with
        // another.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHomeMineListView.setLayoutManager(layoutManager);
        // The list fields passed to the adapters are later only cleared, refilled or edited, never
        // reassigned, and each change is followed by a notify call.
        mMineAdapter = new MineAdapter(mContext, mMineListData, this);
        mHomeMineListView.setAdapter(mMineAdapter);

        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHomeHotTalkListView.setLayoutManager(layoutManager);
        mHotAdapter = new HotTalkAdapter(mContext, mHotListData, this);
        mHomeHotTalkListView.setAdapter(mHotAdapter);
        // Pull-down and scroll-to-end on the hot list go through LoadingListener, which issues
        // hotmeet requests.
        mHomeHotTalkListView.setLoadingListener(new LoadingListener());

        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHomeHisListView.setLayoutManager(layoutManager);
        mHisAdapter = new HisTalkAdapter(mContext, mHisListData, this);
        mHomeHisListView.setAdapter(mHisAdapter);

        mHomeHeaderHis.setOnClickListener(this);
        mHomeHeaderToday.setOnClickListener(this);
        mHomeCreateIcon.setOnClickListener(this);
        // Builds the empty-state note: start text, a styled "+", the split text, the styled
        // soon-listen label, the split text again, the styled soon-talk label, then the end text.
        // Each styled piece gets its own TextAppearanceSpan over its full length.
        emptyNoteBuilder = new SpannableStringBuilder();
        String keyword = mContext.getString(R.string.home_mine_empty_note_start);
        emptyNoteBuilder.append(keyword);
        keyword = "+";
        SpannableString spannableString = new SpannableString(keyword);
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.home_mine_empty), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyNoteBuilder.append(spannableString);
        emptyNoteBuilder.append(mContext.getString(R.string.home_mine_empty_note_split));

        keyword = mContext.getString(R.string.home_item_soon_listen);
        spannableString = new SpannableString(keyword);
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.home_mine_empty), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyNoteBuilder.append(spannableString);
        emptyNoteBuilder.append(mContext.getString(R.string.home_mine_empty_note_split));

        keyword = mContext.getString(R.string.home_item_soon_talk);
        spannableString = new SpannableString(keyword);
        spannableString.setSpan(new TextAppearanceSpan(mContext, R.style.home_mine_empty), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyNoteBuilder.append(spannableString);

        keyword = mContext.getString(R.string.home_mine_empty_note_end);
        emptyNoteBuilder.append(keyword);

        mHomeMineEmpty.setText(emptyNoteBuilder);
        mHomeHotTalkListView.setFootViewText(mContext.getString(R.string.loading_note),
                mContext.getString(R.string.home_list_no_newdata_note));

        // Applies the current tab before the data sync starts.
        adjustPage();
        mCallbackUpdate.syncInitData(mFirstFlag);
        mFirstFlag = false;
    }

    @Override
    public void onLoadHomeMineDataFinish(ArrayList<HomeTalkBaseData> data){
        super.onLoadHomeMineDataFinish(data);
        // Replaces rather than merges; an empty result shows the empty-state layout, anything else
        // hides it.
        mMineListData.clear();
        mMineListData.addAll(data);
        if(mMineListData.size() > 0){
            hideEmptyLayout();
        }else{
            showEmptyLayout();
        }
        mMineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadHomeHotDataFinish(ArrayList<HomeTalkBaseData> data, int addFlag){
        super.onLoadHomeHotDataFinish(data, addFlag);
        // Runs before the empty check, so the refresh or load-more indicator ends even when
        // nothing came back.
        mHomeHotTalkListView.refreshComplete();
        // An empty reply marks the end and returns without touching the list, so even a refresh
        // with addFlag 0 keeps the old items.
        if(data.size() <= 0){
            mHomeHotTalkListView.setNoMore(true);
            return;
        }
        // addFlag 0 replaces the list, 1 appends after the last item, 2 inserts at the front; any
        // other value changes nothing but still notifies.
        switch(addFlag){
            case 0:
                mHotListData.clear();
                mHotListData.addAll(data);
                break;
            case 1:
                mHotListData.addAll(mHotListData.size(), data);
                break;
            case 2:
                mHotListData.addAll(0, data);
                break;
            default:
                break;
        }
        mHotAdapter.notifyDataSetChanged();
        // Example: for start times 100, 200, 300 in that order the max stamp becomes 300 and the
        // min 100, and the next load-more asks from 300.
        if(mHotListData.size() > 0){
            mLastMaxStamp = mHotListData.get(mHotListData.size() - 1).getStime();
            mLastMinStamp = mHotListData.get(0).getStime();
        }
    }

    @Override
    public void onLoadHomeHisDataFinish(ArrayList<HisTalkData> data){
        super.onLoadHomeHisDataFinish(data);
        // Whole replacement; the history list has no paging.
        mHisListData.clear();
        mHisListData.addAll(data);
        mHisAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(){
        super.onLoadError();
        // Only the hot list's indicator is stopped; every list keeps its data.
        mHomeHotTalkListView.refreshComplete();
    }

    @Override
    public void onDiscussMeetSucc(int roomid){
        super.onDiscussMeetSucc(roomid);
        // Moving the item first passes it to the calendar controller through setTalkItem before
        // insertCalendar runs.
        moveHotDataToMine(roomid);
        if(mParent.checkCalendarPermission(true)){
            //Add statistics
            YoumenController.getInstance().getYoumenObject()
                    .addButton("UserCalendar")
                    .commit(mContext, "PageMain");
            //Add calendar
            mCalendarController.insertCalendar();
        }
    }

    @Override
    public void onDiscussMeetFail(int roomid, String msg){
        super.onDiscussMeetFail(roomid, msg);
    }

    @Override
    public void onListenMeetSucc(int roomid){
        super.onListenMeetSucc(roomid);
        moveHotDataToMine(roomid);
        // Same order as the talk case, without the statistics event.
        if(mParent.checkCalendarPermission(true)){
            mCalendarController.insertCalendar();
        }
    }

    @Override
    public void onListenMeetFail(int roomid, String msg){
        super.onListenMeetFail(roomid, msg);
    }

    @Override
    public void onRoomStatusChange(int roomid, int changeTo){
        super.onRoomStatusChange(roomid, changeTo);
        int roomidMine;
        // Walks backwards so removing an index does not shift entries not yet visited; every entry
        // with this room id is removed, not just the first.
        for(int i = mMineListData.size() - 1; i >= 0; i--){
            roomidMine = mMineListData.get(i).getRoomid();
            if(roomidMine == roomid){
                mMineListData.remove(i);
                mMineAdapter.notifyItemRemoved(i);
            }
        }
        if(mMineListData.size() <= 0){
            showEmptyLayout();
        }else{
            hideEmptyLayout();
        }
    }

    @Override
    public void networkRefresh(){
        super.networkRefresh();
        // Always syncs with true, unlike init after its first run.
        mCallbackUpdate.syncInitData(true);
    }

    @Override
    public void onClick(View view){
        if(view.getId() == R.id.mHomeItemHotListen){
            // Room id and status come from view tags keyed by string resource ids and are unboxed
            // to int.
            mRoomid = (int)view.getTag(R.string.home_item_tag_roomid);
            mPastStatus = (int)view.getTag(R.string.home_item_status);
            // Status 1: the room is already talking, go straight into it
            if(mPastStatus == 1){
                Intent intent = new Intent();
                intent.putExtra("roomid", mRoomid);
                intent.setClass(mContext, LiveRoomActivity.class);
                mParent.skipToActivity(intent);
                return;
            }
            // Any other status sends the visitmeet request directly, with no login or permission
            // step.
            handleListenClickOnPermissionAgreed();
        } else if(view.getId() == R.id.mHomeItemHotTalk){
            mPastAction = ACTION_CLICK_TALK;
            mRoomid = (int)view.getTag(R.string.home_item_tag_roomid);
            // Login is checked before the permission; a permission request with code 50 is
            // answered in onPermissionFinish, which continues with the same talk handler.
            if(!mParent.checkAndHandleUserLogin()){ return; }
            if(!mParent.checkAndApplyPermission(50)){
                return;
            }
            handleTalkClickOnPermissionAgreed();
        } else if (view.getId() == R.id.mHomeItemTalkingGo) {
            // Nothing to do for this item
        } else if(view.getId() == R.id.mHomeItemImg){
            mRoomid = (int)view.getTag(R.string.home_item_tag_roomid);
            // Code 49 pairs with the same case in onPermissionFinish, which opens the room detail
            // once granted.
            if(!mParent.checkAndApplyPermission(49)){
                return;
            }
            handleRoomdetailOnPermissionAgreed();
        }else if(view.getId() == R.id.mHomeHeaderHis){
            // Switching tabs only changes mCurrentPage and restyles; no data is reloaded.
            mCurrentPage = PAGE_HIS;
            adjustPage();
        }else if(view.getId() == R.id.mHomeHeaderToday){
            mCurrentPage = PAGE_NEW;
            adjustPage();
        }else if(view.getId() == R.id.mHomeHisItemLayout){
            mRoomid = (int)view.getTag(R.string.home_item_tag_roomid);
            Intent intent = new Intent();
            intent.putExtra("roomid", mRoomid);
            intent.setClass(mContext, HistoryActivity.class);
            mParent.skipToActivity(intent);
        }else if(view.getId() == R.id.mMainNetRefresh){
            mParent.refresh();
        }else if(view.getId() == R.id.mHomeCreateIcon){
            if(!mParent.checkAndHandleUserLogin()){ return; }
            // Same login-then-permission gate as the talk button, with its own request code.
            if(!mParent.checkAndApplyPermission(56)){
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, CreateMeetActivity.class);
            mParent.skipToActivityForResult(intent, 2);
        }
    }

    private void handleRoomdetailOnPermissionAgreed(){
        Intent intent = new Intent();
        intent.putExtra("roomid", mRoomid);
        intent.setClass(mContext, LiveRoomActivity.class);
        // Opened for a result with request code 57, while entering a room whose status is already
        // 1 uses skipToActivity.
        mParent.skipToActivityForResult(intent, 57);
    }

    private void handleListenClickOnPermissionAgreed(){
        // The URL is the common API part, the "home" endpoint, the common params, then the query
        // built from the map; the reply goes to CallbackVisitRoom.
        String url = Utils.getInstance().getApiCommonPart();
        url += "home";
        url += Utils.getInstance().getApiCommonParams();
        Map<String, String> items = new HashMap<>();
        items.put("roomid", Integer.toString(mRoomid));
        items.put("action", "visitmeet");
        String query = Utils.getInstance().getQueryStr(items);
        url += query;
        NetController.getInstance().AsynGet(url, new CallbackVisitRoom(mContext));
    }

    private void handleTalkClickOnPermissionAgreed(){
        // Talk needs the room's start time and maximum duration, so it proceeds only while the
        // room is still in the hot list and otherwise returns without any request or message.
        HomeTalkBaseData data = getHomeTalkBaseDataByRoomId(mRoomid);
        if(data == null){ return; }
        String url = Utils.getInstance().getApiCommonPart();
        url += "home";
        url += Utils.getInstance().getApiCommonParams();

        Map<String, String> items = new HashMap<>();
        items.put("roomid", Integer.toString(mRoomid));
        items.put("action", "discussmeet");
        items.put("meettime", Long.toString(data.getStime()));
        items.put("max_duration", Long.toString(data.getMaxDuration()));
        String query = Utils.getInstance().getQueryStr(items);
        url += query;
        NetController.getInstance().AsynGet(url, new CallbackDiscussRoom(mContext));
    }

    /**
     * Linear search of the hot list; returns the first match, or null when none.
     */
    private HomeTalkBaseData getHomeTalkBaseDataByRoomId(int roomidGo){
        HomeTalkBaseData rtn = null;
        int roomid;
        for(int i = 0; i < mHotListData.size(); i++){
            HomeTalkBaseData target = mHotListData.get(i);
            roomid = target.getRoomid();
            if(roomid == roomidGo){
                rtn = target;
                break;
            }
        }
        return rtn;
    }

    public void moveHotDataToMine(int roomid){
        hideEmptyLayout();
        int roomidHot;
        HomeTalkBaseData target = null;
        for(int i = 0; i < mHotListData.size(); i++){
            target = mHotListData.get(i);
            roomidHot = target.getRoomid();
            if(roomidHot == roomid){//Found equal roomid
                mCalendarController.setTalkItem(target);
                // Removes by reference, since HomeTalkBaseData defines no equals, and the break
                // below stops the loop from going on over the shifted list.
                mHotListData.remove(target);
                mHomeHotTalkListView.notifyItemRemoved(mHotListData, i);
                // Keep the mine list ordered by start time
                int j;
                // Inserts before the first mine item that starts later. Example: mine start times
                // 10 and 30 with target 20 puts it at index 1; target 40 finds no later item, so j
                // ends at the size and it is appended, as it is when the mine list is empty.
                for(j = 0; j < mMineListData.size(); j++){
                    if((mMineListData.get(j)).getStime() > target.getStime()){
                        mMineListData.add(j, target);
                        mMineAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // After an insert the size grew by one while j stayed put, so this append runs
                // only when the loop ended without inserting.
                if(j >= mMineListData.size()){
                    mMineListData.add(target);
                    mMineAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * num is the page size, newOrHot goes out as direct and stamp as laststamp; addFlag is not
     * sent but handed to HotMeetCallback, which posts it back with the parsed list.
     */
    private void requestHotData(int num, int newOrHot, long stamp, int addFlag){
        String url = Utils.getInstance().getApiCommonPart();
        url += "home";
        url += Utils.getInstance().getApiCommonParams();
        Map<String, String> items = new HashMap<>();
        items.put("limit", Integer.toString(num));
        items.put("direct", Integer.toString(newOrHot));
        items.put("laststamp", Long.toString(stamp));
        items.put("action", "hotmeet");
        String query = Utils.getInstance().getQueryStr(items);
        url += query;
        NetController.getInstance().AsynGet(url, new HotMeetCallback(mContext, addFlag));
    }

    class LoadingListener implements XRecyclerView.LoadingListener{
        @Override
        public void onRefresh() {
            // A refresh asks for 10 items from stamp 0 and replaces the list with addFlag 0.
            requestHotData(10, 1, 0, 0);
        }
        @Override
        public void onLoadMore() {
            // Example: with 100 items no request is made; with 90 it asks for 10 more after
            // mLastMaxStamp and appends them with addFlag 1.
            if(mHotListData.size() >= HOT_MAX_NUM){
                mHomeHotTalkListView.setNoMore(true);
            }else{
                requestHotData(10, 1, mLastMaxStamp, 1);
            }
        }
    }

    private void adjustPage(){
        // For page 0 or 1 the selected header is drawn at 26 sp and fake bold, the other at 16 sp
        // and plain, and the other page is made INVISIBLE.
        Resources res = mContext.getResources();
        if(mCurrentPage == PAGE_NEW){
            mHomeHomeLayout.setVisibility(View.VISIBLE);
            mHomeHeaderToday.setTextColor(res.getColor(R.color.home_header_text_selected));
            mHomeHeaderToday.setTextSize(26);
            mHomeHeaderToday.getPaint().setFakeBoldText(true);
            mHomeHisLayout.setVisibility(View.INVISIBLE);
            mHomeHeaderHis.setTextColor(res.getColor(R.color.home_header_text_normal));
            mHomeHeaderHis.setTextSize(16);
            mHomeHeaderHis.getPaint().setFakeBoldText(false);
        }
        if(mCurrentPage == PAGE_HIS){
            mHomeHisLayout.setVisibility(View.VISIBLE);
            mHomeHeaderHis.setTextColor(mContext.getResources().getColor(R.color.home_header_text_selected));
            mHomeHeaderHis.setTextSize(26);
            mHomeHeaderHis.getPaint().setFakeBoldText(true);
            mHomeHomeLayout.setVisibility(View.INVISIBLE);
            mHomeHeaderToday.setTextColor(mContext.getResources().getColor(R.color.home_header_text_normal));
            mHomeHeaderToday.setTextSize(16);
            mHomeHeaderToday.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onPermissionFinish(int requestCode, String[] permissions, int[] grantResults){
        super.onPermissionFinish(requestCode, permissions, grantResults);
        // Every result must be granted. An empty array leaves this true for codes 50 and 49.
        boolean permissionAgreed = true;
        // The codes match those passed to checkAndApplyPermission in onClick: 50 for talk, 49 for
        // room detail.
        switch (requestCode){
            case 50:
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        permissionAgreed = false;
                    }
                }
                if(permissionAgreed == true){
                    handleTalkClickOnPermissionAgreed();
                }else{
                    Toast.makeText(mContext, R.string.home_permission_note, Toast.LENGTH_SHORT).show();
                }
                break;
            case 49:
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        permissionAgreed = false;
                    }
                }
                if(permissionAgreed == true){
                    handleRoomdetailOnPermissionAgreed();
                }else{
                    Toast.makeText(mContext, R.string.home_permission_note, Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 51 inserts a calendar entry only when at least one result exists and the first
            // one is granted.
            case 51:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mCalendarController.insertCalendar();
                }
                break;
            default:
                break;
        }
    }

    private void showEmptyLayout(){
        mHomeMineEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout(){
        mHomeMineEmptyLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {

    }

}
