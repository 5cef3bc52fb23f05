/*
 * Shows a swipeable intro made of full-screen pages with a picture, a title and a note, and lets
 * the user leave it from the last page. onCreate hides the action bar and attaches an adapter that
 * builds each page from three arrays of resources indexed by position. It also registers the
 * activity for page changes and button clicks, and records a page event. onPageSelected shows the
 * go button in place of the indicator on the last page. Tapping that button stores a boolean
 * preference, sets result code 23 and closes the activity.
 */
package com.velmezo.cn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.YoumenController;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private TextView mViewPagerGo;
    private View mViewPagerIndicator;
    private LayoutInflater mInflater;

    /**
     * The three arrays are read by page position, so they must stay the same length; getCount
     * takes the page count from mSlashs alone.
     */
    private int[] mSlashs = new int[]{R.mipmap.slash1, R.mipmap.slash2};
    private int[] mSlashLogos = new int[]{R.string.guide_create_logo, R.string.guide_act_logo};
    private int[] mSlashLogoNote = new int[]{R.string.guide_create_note, R.string.guide_act_note};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) supportActionBar.hide();

        setContentView(R.layout.activity_guide);
        mInflater = getLayoutInflater();
        mViewPager = findViewById(R.id.mViewPager);
        mViewPagerGo = findViewById(R.id.mViewPagerGo);
        mViewPagerIndicator = findViewById(R.id.mViewPagerIndicator);

        //显示
        mViewPager.setAdapter(new OwnAdapter());
        mViewPager.addOnPageChangeListener(this);
        mViewPagerGo.setOnClickListener(this);

        //统计
        YoumenController.getInstance().getYoumenObject().add("source", "default").commit(this, "PageGuide");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two pages, position 1 is the last one, so the go button shows and the indicator
        // hides. Swiping back to position 0 swaps them again.
        if (position == mSlashs.length - 1) {
            mViewPagerGo.setVisibility(View.VISIBLE);
            mViewPagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            mViewPagerGo.setVisibility(View.INVISIBLE);
            mViewPagerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mViewPagerGo:
                // The flag is stored before the result is set and the activity finishes.
                SharedController.getInstance().storeBoolean("not_first_install", true);
                setResult(23);
                finish();
                break;
        }
    }

    class OwnAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSlashs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added to the container by hand. The
            // view itself is returned as the page key.
            View view = mInflater.inflate(R.layout.slash_item, null);
            ImageView slashPic = view.findViewById(R.id.mSlashPic);
            TextView slashLogo = view.findViewById(R.id.mSlashLogo);
            TextView slashNote = view.findViewById(R.id.mSlashNote);
            slashPic.setBackgroundResource(mSlashs[position]);
            slashLogo.setText(mSlashLogos[position]);
            slashNote.setText(mSlashLogoNote[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object here is the key returned by instantiateItem, which is the page view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each key is its own page view, so an identity check is enough.
            return view == object;
        }
    }
}
