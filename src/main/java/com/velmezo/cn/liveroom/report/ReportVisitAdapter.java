/*
 * List adapter for listener rows in the report. For each position it inflates a row and loads only
 * the user's avatar through the image loader. It reads the list handed in by reference, so rows
 * reflect whatever that list holds at draw time. The position doubles as the item id.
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

public class ReportVisitAdapter extends BaseAdapter {
    private ImageLoader         mImageLoader;
    private LayoutInflater mInflater = null;
    private Context             mContext = null;
    private ArrayList<RoomReportUser> mVisitUsersData = null;

    public ReportVisitAdapter(Context context, ArrayList<RoomReportUser> datas) {
        this.mContext = context;
        this.mVisitUsersData   = datas;
        mInflater     = LayoutInflater.from(this.mContext);
        mImageLoader = OwnImageContainer.getInstance(this.mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return mVisitUsersData.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisitUsersData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Each call inflates a new row; the recycled view passed in is not reused.
        View convertView  = layoutInflater.inflate(R.layout.liveplay_report_visit_item, parent, false);

        RoomReportUser popupItem = mVisitUsersData.get(position);
        ReportVisitViewHolder viewHolder = new ReportVisitViewHolder(convertView);
        // User info must be present, because the avatar URL is read from it.
        mImageLoader.displayImage(popupItem.getUserInfo().getHeadimgurl(),viewHolder.mLivePlayReportVisitImg);
        return convertView;
    }

    /**
     * Only the avatar view is looked up, so the three text fields stay null and need their own
     * lookup before any use.
     */
    public class ReportVisitViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mLivePlayReportVisitImg;
        public TextView  mLivePlayReportSpeakNum;//发言
        public TextView  mLivePlayReportPraiseNum;//点赞
        public TextView  mLivePlayReportTreadNum ;//鄙视
        public ReportVisitViewHolder(View itemView) {
            super(itemView);
            mLivePlayReportVisitImg = itemView.findViewById(R.id.mLivePlayReportVisitImg);
        }
    }
}
