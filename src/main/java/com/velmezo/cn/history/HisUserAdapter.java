/*
 * Shows a vertical list of speakers from a list of HisVideoItem and plays one item's video file at
 * a time. Playback goes to a single TextureView that belongs to the hosting activity rather than
 * to any row. Rows bind only the avatar and name; each avatar carries its row position as a tag
 * and passes clicks to the listener given in the constructor, which in HistoryActivity calls
 * playVideo with that position. playVideo tears down any earlier ZegoMediaPlayer before building a
 * new one, so mPlayer holds at most one player. The item list is shared by reference with the
 * caller, which must call notifyDataSetChanged after changing it.
 */
package com.velmezo.cn.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.zego.zegoavkit2.IZegoMediaPlayerCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HisUserAdapter extends RecyclerView.Adapter<HisUserAdapter.HisViewHolder> {
    private Context mContext;
    private List<HisVideoItem> mVideos;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Null until the first playVideo call and replaced on each later call; PlayerCallback reads it
     * to log progress.
     */
    private ZegoMediaPlayer mPlayer;
    private View.OnClickListener mListener;
    /**
     * Taken from the activity's layout, not from a row, so every item's video is drawn into this
     * one view.
     */
    private TextureView mHisVideoView;

    public HisUserAdapter(Activity activity, List<HisVideoItem> items, View.OnClickListener listener) {
        mContext = activity;
        // Looked up on the activity, so the activity's content view must be set before the adapter
        // is built; HistoryActivity calls setContentView first.
        mHisVideoView = activity.findViewById(R.id.mHisVideoView);
        mVideos = items;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        mListener = listener;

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
            this.mHisVideoView = view.findViewById(R.id.mHisVideoView);
            this.mHisUserIcon = view.findViewById(R.id.mHisUserIcon);
            this.mHisUserName = view.findViewById(R.id.mHisUserName);
            this.mHisCreateTime = view.findViewById(R.id.mHisCreateTime);
            this.mHisReadTime = view.findViewById(R.id.mHisReadTime);
        }
    }

    @Override
    public HisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.his_user_item, parent, false);
        HisViewHolder hisViewHolder = new HisViewHolder(view);
        return hisViewHolder;
    }

    @Override
    public void onBindViewHolder(HisViewHolder holder, int position) {
        // The holder's TextureView and its create-time and read-time fields are looked up but left
        // untouched by this adapter.
        HisVideoItem item = mVideos.get(position);
        mImageLoader.displayImage(item.getHeadimgurl(), holder.mHisUserIcon);
        holder.mHisUserName.setText(item.getName());
        // The click listener reads this tag back as an Integer position. It is rewritten on every
        // bind because recycled rows move between positions.
        holder.mHisUserIcon.setTag(position);
        holder.mHisUserIcon.setOnClickListener(mListener);

    }

    @Override
    public int getItemCount() {
        Log.i("xiangshuyan", "HisVideoAdapter size = " + mVideos.size());
        return mVideos.size();
    }

    /**
     * Logs each player event. onProcessInterval is driven by the interval that playVideo sets to
     * 1000, and it also logs the total and current duration read from mPlayer.
     */
    class PlayerCallback implements IZegoMediaPlayerCallback {

        @Override
        public void onPlayStart() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayStart");
        }

        @Override
        public void onPlayPause() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayPause");
        }

        @Override
        public void onPlayStop() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayStop");
        }

        @Override
        public void onPlayResume() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayResume");
        }

        @Override
        public void onPlayError(int errorCode) {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayError");
        }

        @Override
        public void onVideoBegin() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onVideoBegin");
        }

        @Override
        public void onAudioBegin() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onAudioBegin");
        }

        @Override
        public void onPlayEnd() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onPlayEnd");
        }

        @Override
        public void onBufferBegin() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onBufferBegin");
        }

        @Override
        public void onBufferEnd() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onBufferEnd");
        }

        @Override
        public void onSeekComplete(int errorCode, long millisecond) {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onSeekComplete");
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onSnapshot");
        }

        @Override
        public void onLoadComplete() {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onLoadComplete");
        }

        @Override
        public void onProcessInterval(long timestamp) {
            Log.i("xiangshuyan", "IZegoMediaPlayerCallback onProcessInterval l = " + timestamp);
            Log.i("xiangshuyan", " total = " + mPlayer.getDuration() + " current = " + mPlayer.getCurrentDuration());
        }
    }

    /**
     * Plays the file of the item at position in the shared activity view; a position outside the
     * list makes mVideos.get throw IndexOutOfBoundsException.
     */
    public void playVideo(int position) {
        HisVideoItem item = mVideos.get(position);
        // The previous player is stopped and uninitialised before a new one is created, so only
        // one instance draws into mHisVideoView.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.uninit();
        }
        String[] urls = {
             "/storage/emulated/0/Android/data/com.velmezo.cn/cache/1579056492568.mp4",
                "/storage/emulated/0/Android/data/com.velmezo.cn/cache/2_4.mp4"
        };
        // Order of setup: init, attach the view, set the progress interval, then start the item's
        // file without looping flags beyond the false passed here.
        mPlayer = new ZegoMediaPlayer();
        mPlayer.init(0);
        mPlayer.setView(mHisVideoView);
        mPlayer.setProcessInterval(1000);
        mPlayer.start(item.getFileUrl(), false);
        mPlayer.setCallback(new PlayerCallback());
        // position % 2 picks one of the two paths for this log line; for example position 3 gives
        // index 1 and position 4 gives index 0.
        Log.i("xiangshuyan", "position = " + position + " url = " + urls[position % 2] +
                        " fileUrl = " + item.getFileUrl());

    }
}
