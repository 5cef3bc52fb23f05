/*
 * Binds each HisVideoItem to a row showing avatar, name, speak order and formatted create time,
 * and starts that row's video inside the row's own TextureView. Four ZegoMediaPlayer instances are
 * created in the constructor and shared by position, so a row reuses the player of any row whose
 * position differs from it by a multiple of four. The pool lives as long as the adapter, and the
 * hosting activity calls releasePlayers when it is destroyed.
 */
package com.velmezo.cn.history;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;
import com.zego.zegoavkit2.ZegoMediaPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HisVideoAdapter extends RecyclerView.Adapter<HisVideoAdapter.HisViewHolder>
            implements AdapterView.OnItemSelectedListener {
    private List<HisVideoItem> mVideos;
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private ZegoMediaPlayer[] mPlayers;
    /**
     * Pool size; position p always maps to player p % 4.
     */
    private final int PLAYER_SIZE = 4;

    public HisVideoAdapter(Context context, List<HisVideoItem> items) {
        mContext = context;
        mVideos = items;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        mPlayers = new ZegoMediaPlayer[PLAYER_SIZE];
        initPlayer();

    }

    private void initPlayer() {
        for (int index = 0; index < mPlayers.length; index++) {
            ZegoMediaPlayer player = new ZegoMediaPlayer();
            // Each player is initialised with its own pool slot index, 0 to 3, as the second
            // argument.
            player.init(0, index);
            mPlayers[index] = player;
        }


    }
    /** Stops and releases the pool's players; the screen calls it when it is destroyed. */
    public void releasePlayers() {
        // initPlayer fills every slot in the constructor, so no element is null here.
        for (ZegoMediaPlayer player : mPlayers) {
            player.uninit();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        Log.i("xiangshuyan", "onAttachedView");
    }

    public static class HisViewHolder extends RecyclerView.ViewHolder {

        public TextureView mHisVideoView;
        public CircleImageView mHisUserIcon;
        public TextView mHisUserName;
        public TextView mHisCreateTime;
        public TextView mHisReadTime;

        public HisViewHolder(View view) {
            super(view);
            mHisVideoView = view.findViewById(R.id.mHisVideoView);
            mHisUserIcon = view.findViewById(R.id.mHisUserIcon);
            mHisUserName = view.findViewById(R.id.mHisUserName);
            mHisCreateTime = view.findViewById(R.id.mHisCreateTime);
            mHisReadTime = view.findViewById(R.id.mHisReadTime);
        }
    }

    @Override
    public HisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.his_video_item, parent, false);
        HisViewHolder hisViewHolder = new HisViewHolder(view);
        return hisViewHolder;
    }

    @Override
    public void onBindViewHolder(HisViewHolder holder, int position) {
        HisVideoItem item = mVideos.get(position);
        mImageLoader.displayImage(item.getHeadimgurl(), holder.mHisUserIcon);
        holder.mHisUserName.setText(item.getName());
        // Integer.toString is needed because setText(int) would treat the number as a string
        // resource id.
        holder.mHisReadTime.setText(Integer.toString(item.getSpeakOrder()));
        // createTime is passed to the formatter as a count of seconds.
        holder.mHisCreateTime.setText(Utils.getInstance().getTimeStrBySecond(item.getCreateTime()));
        // For example, position 6 gives 6 % 4 = 2, so binding row 6 moves player 2 off the row it
        // was showing (such as row 2) onto this holder's view and restarts it with item 6's file.
        int playPos = position % PLAYER_SIZE;
        Log.i("xiangshuyan", "onBindViewHolder position = " + position + " playPos = " + playPos);
        // The view is set before start, so the new file renders into this row.
        mPlayers[playPos].setView(holder.mHisVideoView);
        mPlayers[playPos].start(item.getFileUrl(), false);
    }

    @Override
    public int getItemCount() {
        Log.i("xiangshuyan", "HisVideoAdapter size = " + mVideos.size());
        return mVideos.size();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
