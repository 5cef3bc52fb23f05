/*
 * Runs a four-tab bottom bar. onCreate finds each tab's layout, label and icon in the activity and
 * sends clicks from all twelve views to one onClick. onClick maps the clicked view to a tab index
 * from 0 to 3, asks the parent to switch to that page and marks that tab's icon as activated.
 * onCreate must run before any click or setButtonSelected call, because both use the views and the
 * parent it stores.
 */
package com.velmezo.cn.bar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmezo.cn.R;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.ParentInterface;

/**
 * 主页底部下bar
 */
public class BottomBar extends BaseModule implements View.OnClickListener {
    private ParentInterface mParent;
    private View mHmHomeLayout, mHmUgcLayout, mHmMesLayout, mHmMineLayout;
    private TextView mHmHome, mHmUgc, mHmMes, mHmMine;
    /**
     * Icons are indexed by tab: 0 Home, 1 Ugc, 2 Mes, 3 Mine. onClick passes the same index to
     * switchPage and setButtonSelected.
     */
    private ImageView[] mBottomIcons;

    public BottomBar(Context context) {
        super(context);
    }


    @Override
    public void onCreate(Activity activity, ParentInterface parent) {
        mHmHomeLayout = activity.findViewById(R.id.mHmHomeLayout);
        mHmHome = activity.findViewById(R.id.mHmHome);
        mHmUgcLayout = activity.findViewById(R.id.mHmUgcLayout);
        mHmUgc = activity.findViewById(R.id.mHmUgc);
        mHmMesLayout = activity.findViewById(R.id.mHmMesLayout);
        mHmMes = activity.findViewById(R.id.mHmMes);
        mHmMineLayout = activity.findViewById(R.id.mHmMineLayout);
        mHmMine = activity.findViewById(R.id.mHmMine);

        mBottomIcons = new ImageView[4];
        mBottomIcons[0] = activity.findViewById(R.id.mHmHomeIcon);
        mBottomIcons[1] = activity.findViewById(R.id.mHmUgcIcon);
        mBottomIcons[2] = activity.findViewById(R.id.mHmMesIcon);
        mBottomIcons[3] = activity.findViewById(R.id.mHmMineIcon);
        // Only the icon state is set here, so the bar shows a selection before any click. The
        // parent is not told to switch.
        mBottomIcons[0].setActivated(true);

        mBottomIcons[0].setOnClickListener(this);
        mBottomIcons[1].setOnClickListener(this);
        mBottomIcons[2].setOnClickListener(this);
        mBottomIcons[3].setOnClickListener(this);
        mHmHome.setOnClickListener(this);
        mHmUgc.setOnClickListener(this);
        mHmMes.setOnClickListener(this);
        mHmMine.setOnClickListener(this);
        mHmHomeLayout.setOnClickListener(this);
        mHmUgcLayout.setOnClickListener(this);
        mHmMesLayout.setOnClickListener(this);
        mHmMineLayout.setOnClickListener(this);
        mParent = parent;
    }

    @Override
    public void onClick(View v) {
        // A tab's icon, label and layout all lead to the same branch, and a view with any other id
        // does nothing. The Mine branch marks the icon before switching while the others switch
        // first, but each branch does both before returning.
        if (v.getId() == R.id.mHmMine || v.getId() == R.id.mHmMineIcon  || v.getId() == R.id.mHmMineLayout) {
            setButtonSelected(3);
            mParent.switchPage(3);
        } else if (v.getId() == R.id.mHmHome || v.getId() == R.id.mHmHomeIcon || v.getId() == R.id.mHmHomeLayout) {
            mParent.switchPage(0);
            setButtonSelected(0);
        } else if (v.getId() == R.id.mHmUgc || v.getId() == R.id.mHmUgcIcon || v.getId() == R.id.mHmUgcLayout) {
            mParent.switchPage(1);
            setButtonSelected(1);
        } else if (v.getId() == R.id.mHmMes || v.getId() == R.id.mHmMesIcon || v.getId() == R.id.mHmMesLayout) {
            mParent.switchPage(2);
            setButtonSelected(2);
        }

    }

    @Override
    public void setButtonSelected(int selected) {
        super.setButtonSelected(selected);
        // For a value from 0 to 3, exactly one icon ends up activated; any other value deactivates
        // all four. For example, selected 2 sets icons 0, 1 and 3 to false and icon 2 to true.
        for (int i = 0; i < mBottomIcons.length; i++) {
            if (i != selected) {
                mBottomIcons[i].setActivated(false);
            } else {
                mBottomIcons[i].setActivated(true);
            }
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

}
