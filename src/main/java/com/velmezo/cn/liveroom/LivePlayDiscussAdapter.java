/*
 * Shows discussion users in a RecyclerView, one row per entry of the list passed in. The row
 * layout is the left or the right one, fixed by the direction given at construction. Each bind
 * shows the name and avatar. The counts and time left show only while the user is speaking. The
 * choose-speak button shows only when the lianmai flag is set and the role type is 1. The list is
 * kept by reference, so the caller edits it and notifies the adapter.
 */
package com.velmezo.cn.liveroom;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LivePlayDiscussAdapter extends RecyclerView.Adapter<LivePlayDiscussAdapter.DiscussViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<LivePlayDiscussUserItem> mDiscussUsersData;
    private ImageLoader mImageLoader;

    private View.OnClickListener mClickListener;
    private LivePlayDiscussController mDiscussController;

    /**
     * Only role type 1 shows the choose-speak button; the starting value 2 hides it.
     */
    private int mCurrentRoleType = 2;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private int mDirection = DIRECTION_LEFT;

    public LivePlayDiscussAdapter(Context context, ArrayList<LivePlayDiscussUserItem> mDiscussUsersData, View.OnClickListener clickListener, LivePlayDiscussController mDiscussController, int direction) {
        this.mContext = context;
        this.mDiscussUsersData = mDiscussUsersData;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        this.mClickListener = clickListener;
        this.mDiscussController = mDiscussController;
        this.mDirection = direction;
    }
    /**
     * Only the stored role changes; rows already bound keep their button state until they are
     * bound again, so the caller must refresh the adapter to see it.
     */
    public void setCurrentUserRole(int type){
        mCurrentRoleType = type;
    }

    @Override
    public DiscussViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DIRECTION_LEFT picks the left layout; any other value picks the right one.
        if(mDirection == DIRECTION_LEFT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveplay_discuss_item_left, parent, false);
            DiscussViewHolder vh = new DiscussViewHolder(v);
            return vh;
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveplay_discuss_item_right, parent, false);
            DiscussViewHolder vh = new DiscussViewHolder(v);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(DiscussViewHolder holder, int position) {
        LivePlayDiscussUserItem item = mDiscussUsersData.get(position);
        holder.mLivePlayDiscussName.setText(item.getName());

        mImageLoader.displayImage(item.getHeadimgurl(), holder.mLivePlayDiscussImg);

        // Both branches set both layouts because holders are recycled: a row last bound to a
        // speaking user would otherwise keep its counts showing. INVISIBLE keeps the space, so the
        // row height does not change with the speaking state.
        if(item.getUserSpeakingFlag()){
            holder.mLiveRoomSpeakLayout.setVisibility(View.VISIBLE);
            // The int is turned into a String first because TextView.setText(int) would take it as
            // a string resource id.
            holder.mLivePlayPraiseNum.setText(""+item.getPraiseNum());
            holder.mLivePlayTreadNum.setText(""+item.getTreadNum());
            holder.mLivePlayPraiseStopSayNum.setText(""+item.getPraiseStopSayNum());
            holder.mLivePlayDiscussSpeakTime.setText(""+item.getSpeakTimeLeft());
            holder.mLiveRoomSpeakStatusLayout.setVisibility(View.VISIBLE);
        }else{
            holder.mLiveRoomSpeakStatusLayout.setVisibility(View.INVISIBLE);
            holder.mLiveRoomSpeakLayout.setVisibility(View.INVISIBLE);
        }

        if(item.getLianmaiFlag()){
            holder.mLivePlaySpeakChooseLayout.setVisibility(View.VISIBLE);
            if(mCurrentRoleType == 1){
                //show button
                holder.mLivePlaySpeakChooseLayout.setVisibility(View.VISIBLE);
                // A keyed setTag needs a resource id as its key; the click listener can read the
                // request code back with getTag(R.string.live_apply_author).
                holder.mLivePlayDiscussChooseSpeak.setTag(R.string.live_apply_author, item.getRequestCode());
            }else {
                //hiden button
                holder.mLivePlaySpeakChooseLayout.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.mLivePlaySpeakChooseLayout.setVisibility(View.INVISIBLE);
        }

        // Every row's button gets the same listener, so the listener can tell rows apart only by
        // the tag.
        holder.mLivePlayDiscussChooseSpeak.setOnClickListener(mClickListener);
    }

    @Override
    public int getItemCount() {
        return mDiscussUsersData.size();
    }

    /**
     * Finds each row's child views once, when the row is inflated. Both row layouts go through
     * this holder, so every id used in onBindViewHolder must exist in both; otherwise that field
     * is null and binding throws.
     */
    public static class DiscussViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView mLivePlayDiscussImg;
        public TextView mLivePlayDiscussName;
        public ImageView mLivePlayDiscussSpeaking;
        public TextView mLivePlayDiscussSpeakTime;
        public View mLiveRoomSpeakLayout;
        public View mLiveRoomSpeakStatusLayout;
        public View mLivePlaySpeakChooseLayout;
        public View mLivePlayDiscussChooseSpeak;
        public TextView mLivePlayPraiseNum;
        public TextView mLivePlayTreadNum;
        public TextView mLivePlayPraiseStopSayNum;

        public DiscussViewHolder(View itemView) {
            super(itemView);
            mLivePlayDiscussImg = itemView.findViewById(R.id.mLivePlayDiscussImg);
            mLivePlayDiscussName = itemView.findViewById(R.id.mLivePlayDiscussName);
            mLivePlayDiscussSpeaking = itemView.findViewById(R.id.mLivePlayDiscussSpeaking);
            mLivePlayDiscussSpeakTime = itemView.findViewById(R.id.mLivePlayDiscussSpeakTime);
            mLiveRoomSpeakLayout = itemView.findViewById(R.id.mLiveRoomSpeakLayout);
            mLiveRoomSpeakStatusLayout = itemView.findViewById(R.id.mLiveRoomSpeakStatusLayout);
            mLivePlaySpeakChooseLayout = itemView.findViewById(R.id.mLivePlaySpeakChooseLayout);
            mLivePlayDiscussChooseSpeak = itemView.findViewById(R.id.mLivePlayDiscussChooseSpeak);
            mLivePlayPraiseNum = itemView.findViewById(R.id.mLivePlayPraiseNum);
            mLivePlayTreadNum = itemView.findViewById(R.id.mLivePlayTreadNum);
            mLivePlayPraiseStopSayNum = itemView.findViewById(R.id.mLivePlayPraiseStopSayNum);

        }
    }
}
