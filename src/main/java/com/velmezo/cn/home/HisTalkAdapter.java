/*
 * Shows finished talks in a RecyclerView. Each row shows book and theme, note, cover image, video
 * length and speaker count from one HisTalkData. Every row's layout shares one click listener and
 * carries the row's room id as a tag. The adapter keeps the list it was given, so changes to that
 * list show once the adapter is notified.
 */
package com.velmezo.cn.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;

public class HisTalkAdapter extends RecyclerView.Adapter<HisTalkAdapter.SoonViewHolder> {
    /**
     * 列表数据源
     */
    private ArrayList<HisTalkData> mDatas;
    private Context mContext;
    private ImageLoader mImageLoader;
    private View.OnClickListener mListener;
    private Utils mUtils;
    /**
     * Keeps the caller's list itself, not a copy.
     */
    public HisTalkAdapter(Context context, ArrayList<HisTalkData> data, View.OnClickListener listener) {
        mDatas = data;
        mContext = context;
        mListener = listener;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        mUtils = Utils.getInstance();
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_his_normal, parent, false);
        SoonViewHolder holder = new SoonViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(SoonViewHolder holder, int position) {
        HisTalkData tempData = mDatas.get(position);
        holder.mHomeHisTheme.setText(tempData.getBookName() + "--" + tempData.getTheme());
        holder.mHomeHisNote.setText(tempData.getNote());
        // Options are rebuilt on every bind; NONE_SAFE scales an image down only when it is too
        // large to display.
        DisplayImageOptions option =
                new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.NONE_SAFE)
                        .build();
        mImageLoader.displayImage(tempData.getBookImg(), holder.mHomeHisImg, option);

        // 给点击事件进行赋值
        holder.mHomeHisItemLayout.setTag(R.string.home_item_tag_roomid, tempData.getRoomid());
        holder.mHomeHisItemLayout.setOnClickListener(mListener);

        // The text is cleared rather than left alone, because a recycled row would otherwise keep
        // the previous talk's text. Duration is in milliseconds, as getHourSecondStrByMillSecond
        // takes.
        if (tempData.getDuration() > 0) {
            holder.mHomeHisDuration.setText("视频时长：" + mUtils.getHourSecondStrByMillSecond(tempData.getDuration()));
        } else {
            holder.mHomeHisDuration.setText("");
        }

        // The speaker count follows the same clearing rule and shows only when positive.
        if (tempData.getSpeakUserNum() > 0) {
            holder.mHomeHisSpeakUserNum.setText("参与讨论人数："+tempData.getSpeakUserNum()+"人");
        } else {
            holder.mHomeHisSpeakUserNum.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding skips findViewById.
     */
    public static class SoonViewHolder extends RecyclerView.ViewHolder {
        public View mHomeHisItemLayout;
        public ImageView mHomeHisImg;
        public TextView mHomeHisTheme;
        public TextView mHomeHisNote;
        public TextView mHomeHisDuration;
        private TextView mHomeHisSpeakUserNum;
        public SoonViewHolder(View itemView) {
            super(itemView);
            mHomeHisItemLayout = itemView.findViewById(R.id.mHomeHisItemLayout);
            mHomeHisImg = itemView.findViewById(R.id.mHomeHisImg);
            mHomeHisTheme = itemView.findViewById(R.id.mHomeHisTheme);
            mHomeHisNote = itemView.findViewById(R.id.mHomeHisNote);
            mHomeHisDuration = itemView.findViewById(R.id.mHomeHisDuration);
            mHomeHisSpeakUserNum = itemView.findViewById(R.id.mHomeHisSpeakUserNum);
        }
    }
}
