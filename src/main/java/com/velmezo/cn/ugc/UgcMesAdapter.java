/*
 * Binds each post in the shared list to an inflated row: counts, text, a relative time, tag
 * styling, optional book info, a picture block and the praise icon. The delegate passed in as
 * listener receives clicks from the praise and comment areas and from the picture block. The id
 * and praise-flag tags written here are what its onClick reads back. Only view lookups are kept
 * per holder, so every bind rebuilds the row from its item.
 */
package com.velmezo.cn.ugc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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

public class UgcMesAdapter extends RecyclerView.Adapter<UgcMesAdapter.SoonViewHolder> {
    /**
     * Held by reference, not copied: the owner mutates this list and then calls the notify
     * methods.
     */
    public ArrayList<UgcMesItem> mMesList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private View.OnClickListener mListener;
    /**
     * Only tagColor 1 selects the ugc_tagcolor_1 and rgb_FD9F00 style; 0 and any other value fall
     * to the ugc_tagcolor_0 and rgb_1ED1C7 style.
     */
    private final int TAGCOLOR_FD9F00 = 1;
    /**
     * Set to the bind time on each bind, so every time gap is measured from then. Bound at T, an
     * item stamped T-60000 shows a 60000 ms gap.
     */
    private Calendar calendar = null;

    public UgcMesAdapter(Context context, ArrayList<UgcMesItem> mesList, View.OnClickListener listener) {
        mMesList = mesList;
        mContext = context;
        mListener = listener;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        calendar = Calendar.getInstance();
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ugc_mes_item, parent, false);
        SoonViewHolder viewHolder = new SoonViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SoonViewHolder holder, int position) {
        UgcMesItem item = mMesList.get(position);
        // A count of zero or less shows an empty label rather than a number.
        if (item.getCommentNum() > 0) {
            holder.mUgcUserCommentNum.setText("" + item.getCommentNum());
        } else {
            holder.mUgcUserCommentNum.setText("");
        }
        if (item.getPraiseNum() > 0) {
            holder.mUgcUserPraiseNum.setText("" + item.getPraiseNum());
        } else {
            holder.mUgcUserPraiseNum.setText("");
        }
        holder.mUgcUserContent.setText(item.getContent());
        holder.mUgcUserName.setText(item.getName());
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The gap is now minus stime, so stime has to be in milliseconds; it is computed only when
        // the row binds, so the label does not advance while the row stays on screen.
        holder.mUgcUserTime.setText(Utils.getInstance().getTimeGapStrByMillSecond((calendar.getTimeInMillis()) - item.getStime()));
        holder.mUgcUserTag.setText(item.getTag());
        // Tags are rewritten on every bind because holders are recycled, and the delegate's
        // onClick finds the post only through these values.
        holder.mUgcBottomPraiseLayout.setTag(R.string.ugc_mes_id, item.getId());
        holder.mUgcBottomPraiseLayout.setTag(R.string.ugc_mes_praiseflag, item.getPraiseFlag());
        holder.mUgcBottomCommentLayout.setTag(R.string.ugc_mes_id, item.getId());

        // Only tpl 0 and 1 touch visibility; any other value keeps whatever visibility the
        // recycled holder had from its previous item.
        switch (item.getTpl()) {
            case 0:
                holder.mUgcBookInfoLayout.setVisibility(View.VISIBLE);
                holder.mUgcBookInfo.setText(item.getBookinfo());
                break;
            case 1:
                holder.mUgcBookInfoLayout.setVisibility(View.GONE);
                break;
        }

        if (item.getTagColor() != TAGCOLOR_FD9F00) {
            holder.mUgcUserTag.setBackgroundResource(R.drawable.ugc_tagcolor_0);
            holder.mUgcUserTag.setTextColor(mContext.getColor(R.color.rgb_1ED1C7));
        } else {
            holder.mUgcUserTag.setBackgroundResource(R.drawable.ugc_tagcolor_1);
            holder.mUgcUserTag.setTextColor(mContext.getColor(R.color.rgb_FD9F00));
        }

        ArrayList<String> picArr = item.getPics();
        // A new controller is built on each bind and replaces the holder's previous one; it gets
        // the post id so picture clicks can be matched back to this item.
        holder.mUgcMesPicController = new UgcMesPicController(mContext, holder.mUgcPicLayout, mListener, picArr, item.getId());

        // Set in both branches so a recycled row never keeps the previous item's praised state.
        if (item.isPraised()) {
            holder.mUgcUserPraiseIcon.setActivated(true);
        } else {
            holder.mUgcUserPraiseIcon.setActivated(false);
        }

        holder.mUgcBottomPraiseLayout.setOnClickListener(mListener);
        holder.mUgcBottomCommentLayout.setOnClickListener(mListener);

        mImageLoader.displayImage(item.getHeadimgurl(), holder.mUgcUserIcon);
    }

    @Override
    public int getItemCount() {
        return mMesList.size();
    }

    /**
     * Looks up each row's child views once at inflation, so binds only assign values.
     */
    public static class SoonViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mUgcUserIcon;
        public TextView mUgcUserName;
        public TextView mUgcUserTime;
        public TextView mUgcUserContent;
        public UgcMesPicController mUgcMesPicController;
        public GridView mUgcPicGrid;
        public View mUgcPicLayout;

        public View mUgcBottomPraiseLayout;
        public ImageView mUgcUserPraiseIcon;
        public TextView mUgcUserPraiseNum;

        public View mUgcBottomCommentLayout;
        public ImageView mUgcUserCommentIcon;
        public TextView mUgcUserCommentNum;
        public TextView mUgcUserTag;
        public View mUgcBookInfoLayout;
        public TextView mUgcBookInfo;

        public SoonViewHolder(View itemView) {
            super(itemView);
            mUgcUserIcon = itemView.findViewById(R.id.mUgcUserIcon);
            mUgcUserName = itemView.findViewById(R.id.mUgcUserName);
            mUgcUserTime = itemView.findViewById(R.id.mUgcUserTime);
            mUgcUserContent = itemView.findViewById(R.id.mUgcUserContent);
            mUgcPicLayout = itemView.findViewById(R.id.mUgcPicLayout);

            mUgcBottomPraiseLayout = itemView.findViewById(R.id.mUgcBottomPraiseLayout);
            mUgcUserPraiseIcon = itemView.findViewById(R.id.mUgcUserPraiseIcon);
            mUgcUserPraiseNum = itemView.findViewById(R.id.mUgcUserPraiseNum);

            mUgcBottomCommentLayout = itemView.findViewById(R.id.mUgcBottomCommentLayout);
            mUgcUserCommentIcon = itemView.findViewById(R.id.mUgcUserCommentIcon);
            mUgcUserCommentNum = itemView.findViewById(R.id.mUgcUserCommentNum);

            mUgcUserTag = itemView.findViewById(R.id.mUgcUserTag);
            mUgcBookInfoLayout = itemView.findViewById(R.id.mUgcBookInfoLayout);
            mUgcBookInfo = itemView.findViewById(R.id.mUgcBookInfo);
        }
    }
}
