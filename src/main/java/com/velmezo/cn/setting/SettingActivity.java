/*
 * Runs the settings screen: it shows stored video, beauty and camera choices and writes each
 * change back through SharedController. Switch changes come in through onCheckedChanged, and popup
 * choices come back through the SettingInterface callbacks. Each of these stores the new value
 * under its key and then calls updateView, which reads the store again and redraws the labels and
 * the section visibility. Opening the page, logging out, each switch change and each whiten choice
 * also commit an analytics event for "PageSetting". initView must set the switches before their
 * listeners are attached, or restoring state would be stored and reported as user changes.
 */
package com.velmezo.cn.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.SharedController;
import com.velmezo.cn.util.YoumenController;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingInterface {
    /**
     * Created with this activity, so it can report popup choices back through the SettingInterface
     * methods below.
     */
    public PopupController mPopupController;
    private ImageLoader mImageLoader;
    private ImageView mSettingExit;
    private TextView mSettingFilterLevel;
    private TextView mSettingWhitenLevel;
    private ImageView mSettingWhitenArrow;
    private Switch mSettingCameraFrontSwitch;
    private Switch mSettingVideoSwitch;
    private View mSettingBeautiLayout;
    private Switch mSettingBeautiSwitch;
    private View mSettingBeautiDetailLayout;
    private View mSettingCallbackLayout;
    private View mSettingAboutLayout;
    private View mSettingUserNoteLayout;
    private View mSettingPrivateLayout;
    private TextView mSettingLogoutNote;
    private View mSetBeautiSelectView;

    /**
     * Label arrays indexed by the stored filter and whiten integers; getShowStr maps a stored
     * index to the text shown.
     */
    private String[] mFilterArr;
    private String[] mWhitenArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mImageLoader = OwnImageContainer.getInstance(this).getImageLoader();

        mSettingExit = findViewById(R.id.mSettingExit);
        mSettingFilterLevel = findViewById(R.id.mSettingFilterLevel);
        mSettingWhitenLevel = findViewById(R.id.mSettingWhitenLevel);
        mSettingWhitenArrow = findViewById(R.id.mSettingWhitenArrow);
        mSettingCameraFrontSwitch = findViewById(R.id.mSettingCameraFrontSwitch);
        mSettingVideoSwitch = findViewById(R.id.mSettingVideoSwitch);
        mSettingBeautiLayout = findViewById(R.id.mSettingBeautiLayout);
        mSettingBeautiSwitch = findViewById(R.id.mSettingBeautiSwitch);
        mSettingBeautiDetailLayout = findViewById(R.id.mSettingBeautiDetailLayout);
        mSettingCallbackLayout = findViewById(R.id.mSettingCallbackLayout);
        mSettingAboutLayout = findViewById(R.id.mSettingAboutLayout);
        mSettingUserNoteLayout = findViewById(R.id.mSettingUserNoteLayout);
        mSettingPrivateLayout = findViewById(R.id.mSettingPrivateLayout);
        mSettingLogoutNote = findViewById(R.id.mSettingLogoutNote);

        mSettingExit.setOnClickListener(this);
        mSettingFilterLevel.setOnClickListener(this);
        mSettingWhitenLevel.setOnClickListener(this);
        mSettingWhitenArrow.setOnClickListener(this);
        mSettingLogoutNote.setOnClickListener(this);
        mSettingAboutLayout.setOnClickListener(this);
        mSettingUserNoteLayout.setOnClickListener(this);
        mSettingPrivateLayout.setOnClickListener(this);
        mSettingCallbackLayout.setOnClickListener(this);

        // Both arrays must be loaded before updateView runs, since getShowStr indexes into them,
        // and before any popup is opened with them.
        mFilterArr = getResources().getStringArray(R.array.setting_filters);
        mWhitenArr = getResources().getStringArray(R.array.setting_whitens);

        mPopupController = new PopupController(this);

        initView();

        mSettingVideoSwitch.setOnCheckedChangeListener(this);
        mSettingBeautiSwitch.setOnCheckedChangeListener(this);
        mSettingCameraFrontSwitch.setOnCheckedChangeListener(this);

        // Listeners are attached before this first redraw, but updateView only reads storage, so
        // nothing is written.
        updateView();

        // Records the page view with source "default"; onClick and onCheckedChanged add their own
        // button names to later commits.
        YoumenController.getInstance().getYoumenObject()
                .addSource("default")
                .commit(this, "PageSetting");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The whiten label and its arrow share one branch, so
        // both open the same popup.
        if (v.getId() == R.id.mSettingExit) {
            finish();
        } else if (v.getId() == R.id.mSettingFilterLevel) {
            mPopupController.showFilterView(mFilterArr);
        } else if ((v.getId() == R.id.mSettingWhitenLevel) || (v.getId() == R.id.mSettingWhitenArrow)) {
            // The current whiten value is read fresh from storage and handed to the popup along
            // with the labels.
            int whitenVal = SharedController.getInstance().getInt("set_video_whiten_factor");
            mPopupController.showWhitenView(mWhitenArr, whitenVal);
        } else if (v.getId() == R.id.mSettingLogoutNote) {
            // Logs the logout, clears login state, then sets result code 20 before finish so the
            // launching screen receives it.
            YoumenController.getInstance().getYoumenObject().addButton("LoginOut").commit(this, "PageSetting");
            GlobalStatus.getInstance().unLogin();
            this.setResult(20);
            finish();
        } else if (v.getId() == R.id.mSettingAboutLayout) {
            Intent tmpIntent = new Intent();
            // CommonSetActivity decides which page to show from the "page" extra, here PAGE_ABOUT.
            tmpIntent.putExtra("page", CommonSetActivity.PAGE_ABOUT);
            tmpIntent.setClass(this, CommonSetActivity.class);
            startActivity(tmpIntent);
        } else if (v.getId() == R.id.mSettingUserNoteLayout) {
            Intent tmpIntent = new Intent();
            tmpIntent.setClass(this, RuleActivity.class);
            // The user-note and private entries both open RuleActivity and differ only in
            // "pagetype": 0 here, 1 below.
            tmpIntent.putExtra("pagetype", 0);
            startActivity(tmpIntent);
        } else if (v.getId() == R.id.mSettingPrivateLayout) {
            Intent tmpIntent = new Intent();
            tmpIntent.setClass(this, RuleActivity.class);
            tmpIntent.putExtra("pagetype", 1);
            startActivity(tmpIntent);
        } else if (v.getId() == R.id.mSettingCallbackLayout) {
            Intent tmpIntent = new Intent();
            tmpIntent.setClass(this, CallbackAcitivity.class);
            startActivity(tmpIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch has its own analytics button name and storage key. The values are stored as
        // booleans that initView and updateView later read with a default of true.
        if (buttonView.getId() == R.id.mSettingVideoSwitch) {
            YoumenController.getInstance().getYoumenObject().addButton("VideoSwitch").commit(this, "PageSetting");
            Log.i("xiangshuyan", "video switch " + isChecked);
            SharedController.getInstance().storeBoolean("set_video_switch", isChecked);
        } else if (buttonView.getId() == R.id.mSettingBeautiSwitch) {
            YoumenController.getInstance().getYoumenObject().addButton("BeautiSwitch").commit(this, "PageSetting");
            SharedController.getInstance().storeBoolean("set_beauti_switch", isChecked);
        } else if (buttonView.getId() == R.id.mSettingCameraFrontSwitch) {
            YoumenController.getInstance().getYoumenObject().addButton("FrontSwitch").commit(this, "PageSetting");
            SharedController.getInstance().storeBoolean("set_video_front_camera", isChecked);
        }

        // Redraws right away, so for example turning the video switch off hides the whole beauty
        // section at once.
        updateView();
    }

    /**
     * If a key has never been stored, getBooleanInDefault yields true, so all three switches start
     * checked.
     */
    private void initView() {
        boolean vieoSwitch = SharedController.getInstance().getBooleanInDefault("set_video_switch", true);

        mSettingVideoSwitch.setChecked(vieoSwitch);

        boolean beautiSwitch = SharedController.getInstance().getBooleanInDefault("set_beauti_switch", true);
        mSettingBeautiSwitch.setChecked(beautiSwitch);

        boolean frontSwitch = SharedController.getInstance().getBooleanInDefault("set_video_front_camera", true);
        mSettingCameraFrontSwitch.setChecked(frontSwitch);
    }

    /**
     * Rebuilds the visible state from storage only, so it can be called after any change in any
     * order.
     */
    private void updateView() {
        int filterType = SharedController.getInstance().getInt("set_video_filter");
        mSettingFilterLevel.setText(getShowStr(filterType, mFilterArr));

        int whiten = SharedController.getInstance().getInt("set_video_whiten_factor");
        mSettingWhitenLevel.setText(getShowStr(whiten, mWhitenArr));

        boolean vieoSwitch = SharedController.getInstance().getBooleanInDefault("set_video_switch", true);
        // The beauty detail row is only updated while video is on. With video off, the outer
        // beauty layout is gone, which hides the detail row along with it.
        if (!vieoSwitch) {
            mSettingBeautiLayout.setVisibility(View.GONE);
        } else {
            mSettingBeautiLayout.setVisibility(View.VISIBLE);
            boolean beautiSwitch = SharedController.getInstance().getBooleanInDefault("set_beauti_switch", true);
            if (beautiSwitch) {
                mSettingBeautiDetailLayout.setVisibility(View.VISIBLE);
            } else {
                mSettingBeautiDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Negative indexes clamp to the first label and indexes past the end give an empty label. With
     * three labels, -1 shows arr[0] and 5 shows "".
     */
    private String getShowStr(int position, String[] arr) {
        int tmpVal = position;
        if (tmpVal < 0) {
            tmpVal = 0;
        }
        if (tmpVal >= arr.length) {
            return "";
        }
        return arr[tmpVal];
    }

    @Override
    public void onFilterSelected(int position) {
        // Each SettingInterface callback stores its int under its own key and then redraws. Only
        // the filter and whiten values appear in updateView.
        SharedController.getInstance().storeInt("set_video_filter", position);
        updateView();
    }

    @Override
    public void onPolishStepSelected(int total) {
        SharedController.getInstance().storeInt("set_video_polish_step", total);
        updateView();
    }

    @Override
    public void onPolishFactorSelected(int center) {
        SharedController.getInstance().storeInt("set_video_polish_factor", center);
        updateView();
    }

    @Override
    public void onWhitenSelected(int factor) {
        SharedController.getInstance().storeInt("set_video_whiten_factor", factor);
        // The chosen value is encoded in the event type, for example factor 3 gives "whitenVal_3".
        YoumenController.getInstance().getYoumenObject().addButton("WhitenChange").addType("whitenVal_" + factor).commit(this, "PageSetting");
        updateView();
    }

    @Override
    public void onSharpenSelected(int factor) {
        SharedController.getInstance().storeInt("set_video_sharpen", factor);
        updateView();
    }
}
