/*
 * Binds a list of UgcCommentItem objects to comment rows in a RecyclerView. onCreateViewHolder
 * inflates ugc_comment_mes_item and caches its views in SoonViewHolder, and onBindViewHolder fills
 * a row from the item at that position. Praise and comment clicks go to the single listener passed
 * in. Each clickable area is tagged with the comment id under R.string.ugc_mes_id so that listener
 * can tell which comment was tapped. mMesList is public and read directly in getItemCount and
 * onBindViewHolder.
 */
package com.velmezo.cn.ugc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class UgcCommentAdapter extends RecyclerView.Adapter<UgcCommentAdapter.SoonViewHolder> {
    /**
     * Shared with the caller rather than copied. Changing it needs the matching RecyclerView
     * notify call for rows to refresh.
     */
    public ArrayList<UgcCommentItem> mMesList;
    private ImageLoader mImageLoader;
    private Context mContext;
    private Calendar mCalendar;
    /**
     * One listener serves the praise and comment areas of every row; it tells comments apart by
     * the view tag.
     */
    private View.OnClickListener mListener;

    public UgcCommentAdapter(Context context, ArrayList<UgcCommentItem> mesList, View.OnClickListener listener) {
        this.mMesList = mesList;
        this.mContext = context;
        this.mListener = listener;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        // Set to the bind time on each bind: every "time ago" label is measured from then.
        mCalendar = Calendar.getInstance();
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    public static class SoonViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mUgcCommentUserIcon;
        public TextView mUgcCommentUserName;
        public TextView mUgcCommentAuthor;
        public TextView mUgcUserTime;
        public TextView mUgcCommentReplyContent;
        public TextView mUgcCommentUserContent;
        public View mUgcCommentBottomPraiseLayout;
        public ImageView mUgcCommentUserPraiseIcon;
        public TextView mUgcCommentUserPraiseNum;
        public View mUgcCommentBottomCommentLayout;
        public ImageView mUgcCommentUserCommentIcon;
        public TextView mUgcCommentUserCommentNum;


        public SoonViewHolder(View itemView) {
            super(itemView);
            mUgcCommentUserIcon = itemView.findViewById(R.id.mUgcCommentUserIcon);
            mUgcCommentUserName = itemView.findViewById(R.id.mUgcCommentUserName);
            mUgcCommentAuthor = itemView.findViewById(R.id.mUgcCommentAuthor);
            mUgcUserTime = itemView.findViewById(R.id.mUgcUserTime);
            mUgcCommentReplyContent = itemView.findViewById(R.id.mUgcCommentReplyContent);
            mUgcCommentUserContent = itemView.findViewById(R.id.mUgcCommentUserContent);
            mUgcCommentBottomPraiseLayout = itemView.findViewById(R.id.mUgcCommentBottomPraiseLayout);
            mUgcCommentUserPraiseIcon = itemView.findViewById(R.id.mUgcCommentUserPraiseIcon);
            mUgcCommentUserPraiseNum = itemView.findViewById(R.id.mUgcCommentUserPraiseNum);
            mUgcCommentBottomCommentLayout = itemView.findViewById(R.id.mUgcCommentBottomCommentLayout);
            mUgcCommentUserCommentIcon = itemView.findViewById(R.id.mUgcCommentUserCommentIcon);
            mUgcCommentUserCommentNum = itemView.findViewById(R.id.mUgcCommentUserCommentNum);
        }
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row's layout params while leaving
        // attachment to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ugc_comment_mes_item, parent, false);
        SoonViewHolder viewHolder = new SoonViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SoonViewHolder holder, int position) {
        UgcCommentItem bean = mMesList.get(position);

        // The quoted reply shows only when replyId is nonzero and subReplyContent has at least two
        // characters. A one-character or null text hides it.
        if ((bean.getReplyId() != 0) && (bean.getSubReplyContent() != null) && (bean.getSubReplyContent().length() > 1)) {
            // Rows are recycled, so every branch here sets visibility both ways. Skipping the GONE
            // case would leave a previous item's reply or author mark showing.
            holder.mUgcCommentReplyContent.setVisibility(View.VISIBLE);
            holder.mUgcCommentReplyContent.setText(bean.getSubReplyContent());
        } else {
            holder.mUgcCommentReplyContent.setVisibility(View.GONE);
        }

        // The author mark shows when the item's replyId equals its own id.
        if (bean.getReplyId() == bean.getId()) {
            holder.mUgcCommentAuthor.setVisibility(View.VISIBLE);
        } else {
            holder.mUgcCommentAuthor.setVisibility(View.GONE);
        }

        // Elapsed milliseconds are the bind time minus the comment's stime.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        holder.mUgcUserTime.setText(Utils.getInstance().getTimeGapStrByMillSecond(mCalendar.getTimeInMillis() - bean.getStime()) + "");
        // The comment count is always cleared, so a reused row never keeps an old number.
        holder.mUgcCommentUserCommentNum.setText("");
        // A praise count of zero or less shows as blank text rather than "0".
        if (bean.getPraiseNum() > 0) {
            holder.mUgcCommentUserPraiseNum.setText("" + bean.getPraiseNum());
        } else {
            holder.mUgcCommentUserPraiseNum.setText("");
        }

        // The praised state is carried by the icon's activated flag rather than by a different
        // image.
        if (bean.isPraised()) {
            holder.mUgcCommentUserPraiseIcon.setActivated(true);
        } else {
            holder.mUgcCommentUserPraiseIcon.setActivated(false);
        }

        holder.mUgcCommentUserContent.setText(bean.getContent());
        holder.mUgcCommentUserName.setText(bean.getName());
        // The id is set on every bind, so a recycled row always reports the comment it currently
        // shows.
        holder.mUgcCommentBottomPraiseLayout.setTag(R.string.ugc_mes_id, bean.getId());
        holder.mUgcCommentBottomCommentLayout.setTag(R.string.ugc_mes_id, bean.getId());
        holder.mUgcCommentBottomPraiseLayout.setOnClickListener(mListener);
        holder.mUgcCommentBottomCommentLayout.setOnClickListener(mListener);

        // The avatar URL is handed to the shared ImageLoader, which fills the circular view.
        mImageLoader.displayImage(bean.getHeadimgurl(), holder.mUgcCommentUserIcon);
    }

    @Override
    public int getItemCount() {
        return mMesList.size();
    }
}
