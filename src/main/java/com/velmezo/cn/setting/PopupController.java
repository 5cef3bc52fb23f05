/*
 * Builds bottom popups of choice rows inside one reused PopupWindow. Each show call sets the
 * title, rebuilds the rows from the given strings and shows the window at the bottom of the
 * activity's decor view. A row tap dismisses the window and reports the row index through
 * SettingInterface; the whiten flag picks which callback fires. The activity is held twice: as
 * itself for inflating and colours, and as SettingInterface for results, so SettingActivity has to
 * be a SettingInterface.
 */
package com.velmezo.cn.setting;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmezo.cn.R;

/**
 * The settings page's choice popups. A row's position is the value handed back: the filter to
 * onFilterSelected, the whiten factor to onWhitenSelected. The popup closes on a choice or on
 * cancel.
 */
public class PopupController {
    private final SettingActivity mActivity;
    private final SettingInterface mSettingInterface;
    private final View mPopupView;
    private final TextView mTitle;
    private final LinearLayout mItems;
    private final PopupWindow mPopupWindow;

    public PopupController(SettingActivity activity) {
        mActivity = activity;
        mSettingInterface = activity;
        mPopupView = activity.getLayoutInflater().inflate(R.layout.popup_setting_choose, null, false);
        mTitle = mPopupView.findViewById(R.id.mSettingPopupTitle);
        mItems = mPopupView.findViewById(R.id.mSettingPopupItems);
        // The last argument makes the window focusable, so it takes input focus while shown.
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupView.findViewById(R.id.mSettingPopupCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    public void showFilterView(String[] filters) {
        // -1 matches no row, so the filter list marks no current choice.
        show(R.string.own_setting_filter_title, filters, -1, false);
    }

    /**
     * current (the stored factor) is marked.
     */
    public void showWhitenView(String[] whitens, int current) {
        show(R.string.own_setting_whiten_title, whitens, current, true);
    }

    private void show(int titleId, String[] choices, int current, final boolean whiten) {
        mTitle.setText(titleId);
        // Rows from the previous show are removed first, which lets the one window serve both
        // lists.
        mItems.removeAllViews();
        for (int i = 0; i < choices.length; i++) {
            TextView item = (TextView) mActivity.getLayoutInflater().inflate(R.layout.popup_setting_choose_item, mItems, false);
            item.setText(choices[i]);
            // At most one row matches. For example, current 2 colours the third row, and a value
            // outside 0 to length-1 colours none.
            if (i == current) {
                item.setTextColor(mActivity.getColor(R.color.rgb_F7941D));
            }
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so the window is already closed when the
                    // activity reacts to the choice.
                    mPopupWindow.dismiss();
                    if (whiten) {
                        mSettingInterface.onWhitenSelected(position);
                    } else {
                        mSettingInterface.onFilterSelected(position);
                    }
                }
            });
            mItems.addView(item);
        }
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
