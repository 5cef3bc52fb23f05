/*
 * Binds a list of users to a RecyclerView with one row per user. Each row shows only that user's
 * head image, loaded through the image loader from OwnImageContainer. The list is held by
 * reference, so changes to it show only after the adapter is notified.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.login.Userinfo;
import com.velmezo.cn.util.OwnImageContainer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LiveRoomVisitUserAdapter extends RecyclerView.Adapter<LiveRoomVisitUserAdapter.VisitUserViewHolder> {
    private ArrayList<Userinfo> mDatas;
	private ImageLoader mImageLoader;
	private Context mContext;

    public LiveRoomVisitUserAdapter(Context context, ArrayList<Userinfo> mDatas) {
    	this.mDatas = mDatas;
    	this.mContext = context;
		mImageLoader = OwnImageContainer.getInstance(this.mContext).getImageLoader();
    }

    @Override
    public VisitUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveplay_visit_jtem, parent, false);
        return new VisitUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VisitUserViewHolder holder, int position) {
    	Userinfo item = mDatas.get(position);
        // Recycled holders are pointed at the new row's URL on every bind, so an image meant for
        // an earlier row gets replaced.
        mImageLoader.displayImage (item.getHeadimgurl(), holder.mLivePlayImg);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the circular image view so each bind skips the findViewById lookup.
     */
    public static class VisitUserViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView mLivePlayImg;

		public VisitUserViewHolder(View view) {
            super(view);
			mLivePlayImg=view.findViewById(R.id.mLivePlayImg);
        }
    }
}
