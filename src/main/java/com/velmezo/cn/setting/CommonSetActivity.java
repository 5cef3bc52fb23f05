/*
 * Shows a settings sub-page inside one shared layout. onCreate reads the "page" extra; for the
 * about page, showAbout sets the title, reveals the about block and writes the app name and
 * version. Any other page value leaves the layout as inflated. Exit only finishes.
 */
package com.velmezo.cn.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmezo.cn.R;
import com.velmezo.cn.util.BaseActivity;

/**
 * A settings sub-page chosen by the "page" extra. Page 21, the only one opened (from
 * SettingActivity's About row), shows the app's name and version.
 */
public class CommonSetActivity extends BaseActivity implements View.OnClickListener {
    final static int PAGE_ABOUT = 21;

    private ImageView mCommonSetExit;
    private TextView mCommonSetTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_set);

        mCommonSetExit = findViewById(R.id.mCommonSetExit);
        mCommonSetTitle = findViewById(R.id.mCommonSetTitle);
        mCommonSetExit.setOnClickListener(this);

        // A missing extra reads as 0, which matches no page.
        if (getIntent().getIntExtra("page", 0) == PAGE_ABOUT) {
            showAbout();
        }
    }

    private void showAbout() {
        mCommonSetTitle.setText(R.string.own_about_title);
        findViewById(R.id.mCommonSetAboutLayout).setVisibility(View.VISIBLE);
        TextView appName = findViewById(R.id.mCommonSetAppName);
        appName.setText(R.string.app_name);
        // Starts empty, so the version line still renders if the lookup throws.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always found.
        }
        TextView version = findViewById(R.id.mCommonSetVersion);
        // The version name is filled into the own_about_version format string.
        version.setText(getString(R.string.own_about_version, versionName));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mCommonSetExit) {
            finish();
        }
    }
}
