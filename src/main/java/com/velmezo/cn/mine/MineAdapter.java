/*
 * Binds a list of HomeTalkBaseData meetings to "mine_normal" rows in a RecyclerView. For each row
 * it works out an action type from the start time and the meeting owner's uid, sets the status
 * badge from the status code, and tags both the row and its action button with room id and status
 * so that the single shared click listener can tell items apart. The book cover is loaded through
 * the shared image loader.
 */
package com.velmezo.cn.mine;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.home.HomeTalkBaseData;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MineAdapter extends RecyclerView.Adapter<MineAdapter.SoonViewHolder>
{
    /**
     * Seconds before the start time after which a meeting can no longer be cancelled: a start 600
     * s away still offers the action, one 299 s away does not.
     */
    private final int MEET_CALCEL_LIMIT_SECOND = 300;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show up here once
     * the adapter is notified.
     */
    private ArrayList<HomeTalkBaseData> mDatas;
    /**
     * The same listener is set on both the row and its action button; it receives the clicked view
     * and has to read the tags set in onBindViewHolder to know the room, status and action type.
     */
    private View.OnClickListener mListener;
    private Context mContext;
    private ImageLoader mImageLoader;


    public MineAdapter(Context context,
                       ArrayList<HomeTalkBaseData> datas,
                       View.OnClickListener clickListener) {
        this.mDatas = datas;
        this.mContext = context;
        this.mListener = clickListener;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params of the root view are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_normal, parent, false);
        return new SoonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SoonViewHolder viewHolder, int position)
    {
        HomeTalkBaseData homeTalkBaseData = mDatas.get(position);
        Calendar calendar = Calendar.getInstance();
        // 0 means no action, 1 means the current user owns the meeting and sees the owner's cancel
        // label, 2 means another participant's meeting and the participant's cancel label.
        int actionType = 0;
        // stime is read as epoch milliseconds. When it is 0 or less, no start time is shown and
        // actionType stays 0, so no action button is offered for status 0.
        if (homeTalkBaseData.getStime() > 0)
        {
            Calendar currentDate = Calendar.getInstance();
            calendar.setTimeInMillis(homeTalkBaseData.getStime());
            viewHolder.mMineItemHotTalkStime.setText(Utils.getInstance().getStartTime(calendar));
            Log.i("xiangshuyan", "stime = " + homeTalkBaseData.getStime() + " current = " + currentDate.getTimeInMillis());
            Log.i("xiangshuyan", "gap = " + (homeTalkBaseData.getStime() - currentDate.getTimeInMillis())/1000);
            Log.i("xiangshuyan", "data.Uid = " + homeTalkBaseData.getUid() + " currentUid = " + GlobalStatus.mUserinfo.getUid());
            // The millisecond gap is divided by 1000 with integer division, which truncates:
            // 299,999 ms ahead gives 299, below the 300 limit. A start time already past gives a
            // negative gap, so actionType stays 0.
            if( ((homeTalkBaseData.getStime() - currentDate.getTimeInMillis())/1000) >= MEET_CALCEL_LIMIT_SECOND)
            {
                // Reads the uid of the logged-in user from global state, so GlobalStatus.mUserinfo
                // has to be set before any row is bound.
                if (homeTalkBaseData.getUid() == GlobalStatus.mUserinfo.getUid())
                {
                    actionType = 1;
                }
                else
                {
                    actionType = 2;
                }
            }
        }
        else
        {
            viewHolder.mMineItemHotTalkStime.setText("");
        }

        viewHolder.mMineItemHotTalkBookNameTheme.setText(homeTalkBaseData.getTheme());
        viewHolder.mMineItemHotTalkNote.setText(homeTalkBaseData.getNote());
        viewHolder.mMineItemHotTalkMaxNum.setText(homeTalkBaseData.getUserNum() + "/" + homeTalkBaseData.getMaxUserNum());

        // Tags are keyed by string resource ids, which are unique per app, so they cannot clash
        // with other tag keys on the same view.
        viewHolder.mMineItemLayout.setTag(R.string.home_item_tag_roomid, homeTalkBaseData.getRoomid());
        viewHolder.mMineItemLayout.setTag(R.string.mine_item_tag_status, homeTalkBaseData.getStatus());
        viewHolder.mMineItemLayout.setOnClickListener(mListener);

        viewHolder.mMineItemHotGo.setOnClickListener(mListener);
        viewHolder.mMineItemHotGo.setTag(R.string.home_item_tag_roomid, homeTalkBaseData.getRoomid());
        viewHolder.mMineItemHotGo.setTag(R.string.mine_item_tag_status, homeTalkBaseData.getStatus());
        // Only the button carries the action type; a click on the row itself gets just room id and
        // status.
        viewHolder.mMineItemHotGo.setTag(R.string.mine_item_tag_actiontype, actionType);

        // Status codes: -1 cancelled, 0 about to start, 1 in progress, 2 finished. Every row view
        // is recycled, so each case sets the badge text, color, background and visibility again
        // rather than relying on a fresh layout.
        int status = homeTalkBaseData.getStatus();
        switch (status)
        {
            case -1: //已取消
                viewHolder.mMineItemStatus.setText(mContext.getString(R.string.canceled));
                viewHolder.mMineItemStatus.setTextColor(mContext.getColor(R.color.white));
                viewHolder.mMineItemStatus.setBackgroundResource(R.drawable.mine_status_finish);
                viewHolder.mMineItemStatus.setVisibility(View.VISIBLE);

                viewHolder.mMineItemHotActLayout.setVisibility(View.INVISIBLE);
                break;
            case 0: // 即将开始
                Log.i("xiangshuyan", "talk soon");
                Calendar today = Calendar.getInstance();
                String aboutTalk = mContext.getString(R.string.about_talk);
                viewHolder.mMineItemStatus.setText(aboutTalk);
                viewHolder.mMineItemStatus.setTextColor(mContext.getColor(R.color.white));
                viewHolder.mMineItemStatus.setBackgroundResource(R.drawable.home_mine_status_about);
                viewHolder.mMineItemStatus.setVisibility(View.VISIBLE);

                // Only a meeting that has not started offers cancel, and only when the start is at
                // least MEET_CALCEL_LIMIT_SECOND away.
                if (actionType == 1)
                {
                    viewHolder.mMineItemHotActLayout.setVisibility(View.VISIBLE);
                    viewHolder.mMineItemHotGo.setText(R.string.mine_cancel);
                }
                else if (actionType == 2)
                {
                    viewHolder.mMineItemHotActLayout.setVisibility(View.VISIBLE);
                    viewHolder.mMineItemHotGo.setText(R.string.mine_cancel_part);
                }
                else
                {
                    viewHolder.mMineItemHotActLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 1: //进行中
                viewHolder.mMineItemStatus.setText(mContext.getString(R.string.talking));
                viewHolder.mMineItemStatus.setTextColor(mContext.getColor(R.color.rgb_000000));
                viewHolder.mMineItemStatus.setBackgroundResource(R.drawable.home_mine_status_ing);
                viewHolder.mMineItemStatus.setVisibility(View.VISIBLE);
                // An in-progress meeting always shows the "go" label, whatever actionType was
                // computed; the action type tag set above still goes to the listener.
                viewHolder.mMineItemHotGo.setText(R.string.mine_go);
                viewHolder.mMineItemHotActLayout.setVisibility(View.VISIBLE);
                break;
            case 2: //已结束
                viewHolder.mMineItemStatus.setText(mContext.getString(R.string.finished));
                viewHolder.mMineItemStatus.setTextColor(mContext.getColor(R.color.white));
                viewHolder.mMineItemStatus.setBackgroundResource(R.drawable.mine_status_finish);
                viewHolder.mMineItemStatus.setVisibility(View.VISIBLE);

                viewHolder.mMineItemHotActLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                viewHolder.mMineItemStatus.setVisibility(View.INVISIBLE);
                break;
        }

        // The image loader handles the fetch and caching and puts the result into the view once it
        // is ready.
        mImageLoader.displayImage(homeTalkBaseData.getBookImg(),
                viewHolder.mMineItemHotTalkBookPic, Utils.roundDisplayImageOptions(10));

    }

    @Override
    public int getItemCount()
    {
        // Counts straight from the shared list, so it changes as soon as the caller changes the
        // list.
        return mDatas.size();
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does not search the view
     * tree again.
     */
    public static class SoonViewHolder extends RecyclerView.ViewHolder
    {
        public View mMineItemLayout;
        public ImageView mMineItemHotTalkBookPic;
        public TextView mMineItemHotTalkBookNameTheme;
        public TextView mMineItemHotTalkStime;
        public TextView mMineItemHotTalkNote;
        public TextView mMineItemHotTalkMaxNum;
        public TextView mMineItemHotGo;
        public TextView mMineItemStatus;
        public View mMineItemHotActLayout;

        public SoonViewHolder(View itemView)
        {
            super(itemView);
            mMineItemLayout = itemView.findViewById(R.id.mMineItemLayout);
            mMineItemHotTalkBookPic = itemView.findViewById(R.id.mMineItemHotTalkBookPic);
            mMineItemHotTalkBookNameTheme = itemView.findViewById(R.id.mMineItemHotTalkBookNameTheme);
            mMineItemHotTalkStime = itemView.findViewById(R.id.mMineItemHotTalkStime);
            mMineItemHotTalkMaxNum = itemView.findViewById(R.id.mMineItemHotTalkMaxNum);
            mMineItemHotGo = itemView.findViewById(R.id.mMineItemHotGo);
            mMineItemHotTalkNote = itemView.findViewById(R.id.mMineItemHotTalkNote);
            mMineItemStatus = itemView.findViewById(R.id.mMineItemStatus);
            mMineItemHotActLayout = itemView.findViewById(R.id.mMineItemHotActLayout);
        }
    }

}
