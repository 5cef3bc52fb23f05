/*
 * Feeds a message's picture URLs to a list-style view, one item per URL. Each item is an inflated
 * image tagged with its position and the message id, and its clicks go to the caller's listener.
 * Images load through the shared image loader.
 */
package com.velmezo.cn.ugc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;

import java.util.ArrayList;

public class UgcPicAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mPicArr;
    private View.OnClickListener mListener;
    private int mMesId;


    public UgcPicAdapter(Context context, View.OnClickListener listener, ArrayList<String> picArr, int mesId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListener = listener;
        mPicArr = picArr;
        mMesId = mesId;
    }

    public int getCount() {
        return mPicArr.size();
    }

    public Object getItem(int position) {
        return mPicArr.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new item layout is inflated on every call and convertView is not reused. Unlike
     * UgcMesPicController, this sets no ugc_pic_item tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.ugc_mes_pic_item, null);

        ImageView picView = view.findViewById(R.id.mUgcCreatePic);
        picView.setTag(R.string.ugc_pic_pos, position);
        picView.setTag(R.string.ugc_mes_id, mMesId);
        picView.setOnClickListener(mListener);
        String pic = mPicArr.get(position);
        OwnImageContainer.getInstance(mContext).getImageLoader().displayImage(pic, picView);

        return view;
    }
}
