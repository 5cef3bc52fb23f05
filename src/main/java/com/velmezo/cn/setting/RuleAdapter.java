/*
 * Binds RuleItem rows to RecyclerView views, where each row layout holds a title, a time and a
 * content text. The item's tpl decides which one of the three is shown. The list is the caller's
 * own ArrayList, so the caller changes it and then notifies the adapter.
 */
package com.velmezo.cn.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;

import java.util.ArrayList;

public class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.SoonViewHolder> {
    private Context mContext;
    private ImageLoader mImageLoader;

    /**
     * tpl values from the data; any value other than 1 or 2, including a missing one read as 0,
     * shows as content.
     */
    public static final int TPL_CONTENT = 0;
    public static final int TPL_TITLE = 1;
    public static final int TPL_TIME = 2;

    /**
     * The same list object the activity fills; getItemCount reads its size directly.
     */
    public ArrayList<RuleItem> mMesList;

    /**
     * 用于定义recycle view内部的各个view
     */
    public static class SoonViewHolder extends RecyclerView.ViewHolder{
        public TextView mRuleContent;
        public TextView mRuleTitle;
        public TextView mRuleTime;

        public SoonViewHolder(View itemView) {
            super(itemView);
            mRuleContent = itemView.findViewById(R.id.mRuleContent);
            mRuleTitle = itemView.findViewById(R.id.mRuleTitle);
            mRuleTime = itemView.findViewById(R.id.mRuleTime);
        }
    }

    private View.OnClickListener mListener;
    public RuleAdapter(Context context, ArrayList<RuleItem> meslist, View.OnClickListener listener) {
        this.mMesList = meslist;
        this.mContext = context;
        this.mListener = listener;

        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
    }

    /**
     * 用于获取每条item之前展示的layout界面解析控件
     */
    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rule_item, null);
        SoonViewHolder holder = new SoonViewHolder(view);
        return holder;
    }

    /**
     * 每条数据与view的绑定
     * @param holder 每条数据对应的view控制器
     * @param position 数据列表当前的位置
     */
    @Override
    public void onBindViewHolder(SoonViewHolder holder, int position) {
        RuleItem item = mMesList.get(position);
        // All three visibilities are set on every bind because holders are reused, so a holder
        // that last showed a title may next show content. Example: tpl 2 shows only mRuleTime with
        // the item's text.
        if(item.getTpl() == TPL_TITLE) {
            holder.mRuleTitle.setVisibility(View.VISIBLE);
            holder.mRuleContent.setVisibility(View.GONE);
            holder.mRuleTime.setVisibility(View.GONE);
            holder.mRuleTitle.setText(item.getContent());
        } else if(item.getTpl() == TPL_TIME) {
            holder.mRuleTitle.setVisibility(View.GONE);
            holder.mRuleContent.setVisibility(View.GONE);
            holder.mRuleTime.setVisibility(View.VISIBLE);
            holder.mRuleTime.setText(item.getContent());
        } else {
            holder.mRuleTitle.setVisibility(View.GONE);
            holder.mRuleTime.setVisibility(View.GONE);
            holder.mRuleContent.setVisibility(View.VISIBLE);
            holder.mRuleContent.setText(item.getContent());
        }
    }


    /**
     * 这里是获取条目个数
     */
    @Override
    public int getItemCount() {
        return mMesList.size();
    }
}
