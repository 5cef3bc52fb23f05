/*
 * Builds and shows the end-of-room report popup, inflating the report layout once and filling in
 * the room theme, book name and duration. onDurationReceived sets the duration text.
 * onUsersReceived groups action records by uid, puts each user the parent expects to speak into
 * the speaker list and every other user into the visitor list, then shows the popup. The speaker
 * list is shared with the adapter, so it is refilled in place rather than replaced.
 */
package com.velmezo.cn.liveroom.report;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.LivePlayDiscussUserItem;
import com.velmezo.cn.liveroom.LiveRoomActivity;
import com.velmezo.cn.liveroom.LiveRoomDetail;
import com.velmezo.cn.liveroom.LiveRoomInnerInterface;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportController {
    private LayoutInflater      mInflater;
    private LiveRoomInnerInterface mParent  = null;
    private Context             mContext    = null;
    private PopupWindow          mPopupWindow = null;
    private View                 mLayoutView = null;
    /**
     * Same list instance the discuss adapter reads; assigning a new list here instead of clearing
     * would leave the adapter showing stale rows.
     */
    private ArrayList<RoomReportUser> mDiscussUserList = null;
    /**
     * Only its size is shown, as the listener count label.
     */
    private ArrayList<RoomReportUser> mVisitUserList = null;
    private Utils                mUtils      = null;
    private ReportDiscussAdapter mReportDiscussAdapter = null;
    //-----view component------
    private ImageView mLivePlayPopupExit = null;
    private TextView      mLivePlayPopupBookName = null;
    private TextView      mLivePlayPopupTheme = null;
    private TextView      mLivePlayPopupTitle = null;
    private TextView       mLivePlayDuration = null;
    private ListView       mLivePlayDiscissView = null;
    private TextView       mLivePlayPopupListen = null;
    private View.OnClickListener mListener  = null;
    //-----view component end------

    //-----data container---------
    private RoomReportDetail mDetail = null;

    //-----data container end ---------
    public ReportController(LiveRoomActivity activity, LayoutInflater inflater) {
        // The activity serves three roles: parent for room and user data, click listener for the
        // exit button, and context.
        this.mParent   = activity;
        this.mListener = activity;
        this.mInflater = inflater;
        mContext     = activity;
        mLayoutView  = mInflater.inflate(R.layout.liveplay_report, null, false);

        //-----init view -----------
        mLivePlayPopupExit = mLayoutView.findViewById(R.id.mLivePlayPopupExit);
        mLivePlayPopupBookName = mLayoutView.findViewById(R.id.mLivePlayPopupBookName);
        mLivePlayPopupTheme = mLayoutView.findViewById(R.id.mLivePlayPopupTheme);
        mLivePlayPopupTitle = mLayoutView.findViewById(R.id.mLivePlayPopupTitle);
        mLivePlayDuration = mLayoutView.findViewById(R.id.mLivePlayDuration);
        mLivePlayDiscissView = mLayoutView.findViewById(R.id.mLivePlayDiscissView);
        mLivePlayPopupListen = mLayoutView.findViewById(R.id.mLivePlayPopupListen);
        //-----init view end --------

        //------set up listener-------
        mLivePlayPopupExit.setOnClickListener(mListener);
        //-----set up listener end --------

        mPopupWindow = new PopupWindow(mLayoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup neither takes focus nor reacts to outside touches, while touches inside it
        // still reach its views, such as the exit button.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);

        mDiscussUserList = new ArrayList();
        mVisitUserList   = new ArrayList();
        mUtils       = Utils.getInstance();

        mReportDiscussAdapter = new ReportDiscussAdapter(mContext, mDiscussUserList);
        mLivePlayDiscissView.setAdapter(mReportDiscussAdapter);
    }

    public void onDurationReceived(RoomReportDetail detail) {
        this.mDetail = detail;
        // The duration is the detail's end time minus its start time, formatted by the utility;
        // the empty-string prefix turns the result into text.
        mLivePlayDuration.setText(""+ mUtils.getHourSecondStrByMillSecond(this.mDetail.getActDuration()));
    }

    public void onUsersReceived(ArrayList<RoomReportUserAction> arrayList) {
        mVisitUserList.clear();
        // Both lists are cleared first, so a repeated report replaces the earlier grouping instead
        // of appending to it.
        mDiscussUserList.clear();

        HashMap<Integer, RoomReportUser> userHashMap = convertUserActionToUser(arrayList);
        Iterator iter = userHashMap.entrySet().iterator();
        ArrayList<LivePlayDiscussUserItem> expectedDiscussUser =  mParent.getExpectedDiscussUser();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            boolean isDiscuss = false;

            //区分出发言用户
            for (int i = 0; i < expectedDiscussUser.size(); i++) {
               // Every expected speaker is checked without stopping at the first match, so a uid
               // listed twice among expected speakers is added to the speaker list twice.
               LivePlayDiscussUserItem discussItem = expectedDiscussUser.get(i);
               Integer key     = (Integer)entry.getKey();
               if (key == discussItem.getUid()) {
                   mDiscussUserList.add((RoomReportUser)entry.getValue());
                   isDiscuss = true;
               }
            }

            if(!isDiscuss) {
                mVisitUserList.add((RoomReportUser)entry.getValue());
            }
        }

        // The popup is shown only after both lists are rebuilt, so the listener count and the
        // adapter refresh both see the new grouping.
        showReport();
    }

    public void showReport() {
        LiveRoomDetail detail = mParent.getRoomDetail();
        mLivePlayPopupTheme.setText(detail.getTheme());
        mLivePlayPopupBookName.setText(detail.getBookName());
        mLivePlayPopupListen.setText("旁听("+mVisitUserList.size()+")");

        mPopupWindow.showAtLocation(mLayoutView, Gravity.BOTTOM, 0, 0);
        // The adapter is notified after showing, which redraws the speaker rows from the refilled
        // list.
        mReportDiscussAdapter.notifyDataSetChanged();
    }

    public void hideReport() {
        mPopupWindow.dismiss();
    }

    private HashMap<Integer, RoomReportUser> convertUserActionToUser(ArrayList<RoomReportUserAction> arrayList) {
        HashMap<Integer, Userinfo> userinfoHashMap  = mParent.getAllUsers();

        HashMap<Integer, RoomReportUser> reportUserHashMap = new HashMap();
        // Groups records by uid. The first record for a uid known to the parent creates the user
        // with its info, and later records for that uid fold into the same user. Example: records
        // (uid 5, speak), (uid 5, praise) and (uid 9, speak), with 9 absent from the user map,
        // give one entry for 5 carrying both counts; uid 9 is dropped from the report.
        for (int i = 0; i < arrayList.size(); i++) {
            RoomReportUserAction tmp = arrayList.get(i);
            if (!reportUserHashMap.containsKey(tmp.getUid())) {
                if (userinfoHashMap.containsKey(tmp.getUid())) {
                    RoomReportUser user = new RoomReportUser();
                    user.setUserInfo(userinfoHashMap.get(tmp.getUid()));
                    user.addUserAction(tmp);
                    reportUserHashMap.put(tmp.getUid(), user);
                }
            } else {
                reportUserHashMap.get(tmp.getUid()).addUserAction(tmp);
            }
        }

        return reportUserHashMap;
    }
}
