/*
 * Keeps a "current/total" label in step with a ViewPager of pictures. While a page scrolls, the
 * text shows the 1-based position over the size given at construction, so position 2 of 5 shows
 * "3/5".
 */
package com.velmezo.cn;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PicPageScrollListener implements ViewPager.OnPageChangeListener {
    private TextView mTitleTextView;
    private int mSize;

    public PicPageScrollListener(TextView mTitleTextView, int size) {
        this.mTitleTextView = mTitleTextView;
        this.mSize = size;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTitleTextView.setText((position + 1) + "/" + mSize);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
