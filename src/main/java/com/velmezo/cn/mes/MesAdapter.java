/*
 * Shows message items in RecyclerView rows that all use the mes_item layout, choosing the icon,
 * title and action from each item's template code. The adapter reads the list it was given
 * directly, and MesDelegate edits that list and then calls notifyDataSetChanged. Only comment and
 * callback-reply rows show an action view; its tags carry the template, and the tid for comment
 * rows, and its clicks go to the shared listener, which decides where to navigate.
 */
package com.velmezo.cn.mes;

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

import java.util.ArrayList;

public class MesAdapter extends RecyclerView.Adapter<MesAdapter.SoonViewHolder>  {
    /**
     * Template codes compared with MesItem.getTpl(); 3 has no constant, so an item with tpl 3
     * falls to the default branch and shows as a notice.
     */
    public static final int TPL_REVIEW = 0;
    public static final int TPL_NOTICE = 1;
    public static final int TPL_UGCMSG = 2;
    public static final int TPL_CALLBACK_REPLY = 4;
    /**
     * The same list object the caller passed in, so changes the caller makes show up after a
     * notify call.
     */
    public ArrayList<MesItem> mMesList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private View.OnClickListener mListener;

    public static class SoonViewHolder extends RecyclerView.ViewHolder {
        public TextView mMesUserName;
        public TextView mMesContent;
        public ImageView mMesUserIcon;
        public TextView mMesAction;

        /**
         * Looks up the four row views once per holder so binding does not search the view tree
         * again.
         */
        public SoonViewHolder(View view) {
            super(view);
            mMesUserIcon = view.findViewById(R.id.mMesUserIcon);
            mMesUserName = view.findViewById(R.id.mMesUserName);
            mMesContent = view.findViewById(R.id.mMesContent);
            mMesAction = view.findViewById(R.id.mMesAction);
        }
    }

    public MesAdapter(Context context, ArrayList<MesItem> mesList,View.OnClickListener listener) {
        this.mMesList = mesList;
        this.mContext = context;
        this.mListener = listener;
        mImageLoader = OwnImageContainer.getInstance(this.mContext).getImageLoader();
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the XML root keeps its layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mes_item, parent, false);
        SoonViewHolder holder = new SoonViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SoonViewHolder holder, int position) {
        MesItem item = mMesList.get(position);
        holder.mMesContent.setText(item.getContent());
        // Each branch sets the icon, action visibility and title, because a recycled holder still
        // carries the previous row's state.
        switch (item.getTpl()) {
            case TPL_CALLBACK_REPLY:
                holder.mMesUserIcon.setBackgroundResource(R.mipmap.mes_notice);
                holder.mMesAction.setVisibility(View.VISIBLE);
                holder.mMesAction.setText(R.string.mes_view);
                holder.mMesUserName.setText(R.string.ugc_tpl_notice);
                // The tag key is a string resource id; MesDelegate.onClick reads this tag to pick
                // where to go, and this branch sets no tid.
                holder.mMesAction.setTag(R.string.mes_tag_tpl,item.getTpl());
                holder.mMesAction.setOnClickListener(mListener);
                break;
            case TPL_NOTICE:
            // Handles TPL_NOTICE and every unknown template code, with no action shown.
            default:
                holder.mMesUserIcon.setBackgroundResource(R.mipmap.mes_notice);
                holder.mMesAction.setVisibility(View.GONE);
                holder.mMesUserName.setText(R.string.ugc_tpl_notice);
                break;
            case TPL_REVIEW:
                holder.mMesUserIcon.setBackgroundResource(R.mipmap.mes_review);
                holder.mMesAction.setVisibility(View.GONE);
                holder.mMesUserName.setText(R.string.ugc_tpl_review);
                break;
            case TPL_UGCMSG:
                holder.mMesUserIcon.setBackgroundResource(R.mipmap.mes_comment);
                holder.mMesAction.setVisibility(View.VISIBLE);
                holder.mMesAction.setText(R.string.mes_view);
                holder.mMesAction.setTag(R.string.mes_tag_tpl,item.getTpl());
                // Comment rows also carry the thread id, which MesDelegate passes to
                // UgcCommentActivity.
                holder.mMesAction.setTag(R.string.mes_tag_tid,item.getTid());
                holder.mMesUserName.setText(R.string.ugc_tpl_comment);
                holder.mMesAction.setOnClickListener(mListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mMesList.size();
    }
}
