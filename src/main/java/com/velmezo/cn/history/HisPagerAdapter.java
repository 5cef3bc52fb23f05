/*
 * Feeds HisBaseFragment pages to a ViewPager, one per HisVideoItem, through a FragmentManager.
 * instantiateItem and destroyItem add and remove fragments in one pending transaction, which
 * finishUpdate commits at once. setPrimaryItem moves the visible hint from the old page to the new
 * one, and that hint tells a page to start or pause. A page's view is its fragment's view, so a
 * page only matches once the commit has created that view.
 */
package com.velmezo.cn.history;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.util.OwnImageContainer;

import java.util.List;

public class HisPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<HisVideoItem> mVideos;
    /** The M inflater. */
    private LayoutInflater mInflater;
    /** The Image loader. */
    private ImageLoader mImageLoader;
    /**
     * The page currently shown; compared in setPrimaryItem so repeated calls for the same page
     * change nothing.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Shared by all instantiate and destroy calls of one update, and null between updates.
     */
    private FragmentTransaction mCurTransaction;
    private FragmentManager fragmentManager;

    public HisPagerAdapter(Context context, List<HisVideoItem> videos, FragmentManager fragmentManager) {
        mVideos = videos;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        this.fragmentManager = fragmentManager;
    }
    public int getCount() {
        return mVideos.size();
    }
    public Object instantiateItem(ViewGroup container, int position) {
        HisVideoItem hisVideoItem = mVideos.get(position);

        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // A new fragment is made on every instantiation and tagged with its position; none is
        // reused from the manager.
        HisBaseFragment fragment = new HisBaseFragment(hisVideoItem,position);
        mCurTransaction.add(container.getId(), fragment, Integer.toString(position));
        // Starts hidden, so its lazyLoad waits until setPrimaryItem marks it visible.
        fragment.setUserVisibleHint(false);
        return fragment;


    }
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        Log.i("xiangshuyan", "HisPageAdapter finishUpdate = " );
        super.finishUpdate(container);
        if (mCurTransaction != null) {
            // Committed synchronously so the fragments' views exist before the pager calls
            // isViewFromObject. State loss is allowed, so a commit after state saving does not
            // throw.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Log.i("xiangshuyan", "HisPageAdapter getItemPosition = " );

        // The default answer, POSITION_UNCHANGED, makes the pager keep existing pages when
        // notifyDataSetChanged is called.
        return super.getItemPosition(object);
    }

    public boolean isViewFromObject(View view, Object object) {
        Log.i("xiangshuyan", "HisPageAdapter isViewFromObject = " );

        return ((Fragment) object).getView() == view;
    }
    public void startPlay() {

    }
    @Override
    public void setPrimaryItem( ViewGroup container, int position,  Object object) {
        super.setPrimaryItem(container, position, object);
        Log.i("xiangshuyan", "setPrimatyItem position = " + position + " size = " +mVideos.size());
        Fragment fragment = (Fragment)object;
        // The old page gets false, so it pauses, before the new page gets true and starts or
        // resumes. For example, swiping from page 2 to page 3 pauses 2, then plays 3.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        HisVideoItem item = mVideos.get(position);
        Log.i("xiangshuyan", "HisPageAdapter getPageTitle = " + position);
        return item.getName();
    }
    public void destroyItem( ViewGroup container, int position,  Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // Detach and remove go into the same pending transaction; the fragment's onDestroyView
        // releases its player when finishUpdate commits.
        mCurTransaction.detach((Fragment) object);
        mCurTransaction.remove((Fragment) object);
    }
}
