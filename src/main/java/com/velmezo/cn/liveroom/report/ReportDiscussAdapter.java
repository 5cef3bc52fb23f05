/*
 * List adapter for the report's speaker rows. It reads a list it does not own, the one the report
 * controller refills. For each position it inflates a row and binds the user's name, the four
 * per-action counts and the avatar through the image loader. getCount and getItem index straight
 * into that list, so its owner must notify the adapter after changing it.
 */
package com.velmezo.cn.liveroom.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ReportDiscussAdapter extends BaseAdapter {
    private ImageLoader         mImageLoader;
    private LayoutInflater            mInflater = null;
    private Context             mContext = null;
    /**
     * Held by reference, so changes made by the list's owner show on the next redraw.
     */
    private ArrayList<RoomReportUser> mDiscussUsersData = null;

    public ReportDiscussAdapter(Context context, ArrayList<RoomReportUser> datas) {
        this.mContext = context;
        this.mDiscussUsersData   = datas;
        mInflater    = LayoutInflater.from(this.mContext);
        mImageLoader = OwnImageContainer.getInstance(this.mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return mDiscussUsersData.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiscussUsersData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a user across a refill.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so each
        // row's views are looked up again.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View convertView  = layoutInflater.inflate(R.layout.liveplay_report_discuss_item, parent, false);

        RoomReportUser popupItem = mDiscussUsersData.get(position);
        ReportDiscussViewHolder viewHolder = new ReportDiscussViewHolder(convertView);
        // Requires user info on each user; the controller sets it from the parent's user map.
        viewHolder.mLivePlayReportAuthorName.setText(popupItem.getUserInfo().getName());
        // Concatenating with the empty string turns the int into text; passing an int straight to
        // setText would be read as a string resource id.
        viewHolder.mLivePlayReportPraiseStopNum.setText(""+popupItem.getPraiseStopNum());
        viewHolder.mLivePlayReportPraiseNum.setText(""+popupItem.getPraiseNum());
        viewHolder.mLivePlayReportTreadNum.setText(""+popupItem.getTreadNum());
        viewHolder.mLivePlayReportSpeakNum.setText(""+popupItem.getSpeakNum());
        mImageLoader.displayImage(popupItem.getUserInfo().getHeadimgurl(),viewHolder.mLivePlayReportDiscussImg);

        return convertView;
    }

    /**
     * Extends the RecyclerView holder only to carry the looked-up views; here a new holder is
     * built for every row.
     */
    public class ReportDiscussViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mLivePlayReportDiscussImg;
        public TextView  mLivePlayReportAuthorName;
        public TextView  mLivePlayReportSpeakNum;//发言
        public TextView  mLivePlayReportPraiseStopNum;//中止点赞
        public TextView  mLivePlayReportPraiseNum;//点赞
        public TextView  mLivePlayReportTreadNum ;//鄙视
        public ReportDiscussViewHolder(View itemView) {
            super(itemView);
            mLivePlayReportDiscussImg = itemView.findViewById(R.id.mLivePlayReportDiscussImg);
            mLivePlayReportAuthorName = itemView.findViewById(R.id.mLivePlayReportAuthorName);
            mLivePlayReportSpeakNum   = itemView.findViewById(R.id.mLivePlayReportSpeakNum);
            mLivePlayReportPraiseStopNum = itemView.findViewById(R.id.mLivePlayReportPraiseStopNum);
            mLivePlayReportPraiseNum   = itemView.findViewById(R.id.mLivePlayReportPraiseNum);
            mLivePlayReportTreadNum    = itemView.findViewById(R.id.mLivePlayReportTreadNum);
        }
    }
}
