/*
 * Feeds a ViewPager one page for each picture string in the given list. instantiateItem inflates
 * the item layout, gives the picture area the shared click listener, hands the string to the image
 * loader for that page's ImageView, and adds the view to the container. It returns the view
 * itself, which is why isViewFromObject compares by identity and destroyItem can cast the key back
 * to a View and remove it.
 */
package com.velmezo.cn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.util.OwnImageContainer;

import java.util.ArrayList;

public class PicPagerAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private ArrayList<String> mPics;
    private ImageLoader mImageLoader;
    private Context mContext;
    private View.OnClickListener mListener;


    public PicPagerAdapter(Context context, LayoutInflater inflater, ArrayList<String> pics, View.OnClickListener listener) {
        this.mPics = pics;
        this.mInflater = inflater;
        this.mContext = context;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mPics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mInflater.inflate(R.layout.main_pic_item, null);
        View picLayout = v.findViewById(R.id.mMainPicLayout);
        ImageView imageView = v.findViewById(R.id.mMainPic);
        picLayout.setOnClickListener(mListener);
        mImageLoader.displayImage(mPics.get(position), imageView);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are "size " plus the zero-based position, so the third page is titled "size 2".
        return "size " + position;
    }
}
