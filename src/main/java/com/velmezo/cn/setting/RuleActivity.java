/*
 * Shows one rule page, user or private, chosen by the pagetype extra, as a list with
 * pull-to-refresh and load-more turned off. onCreate sets the title and wires an empty RuleItem
 * list shared with RuleAdapter. It then registers with EventBus and sends one getrule request.
 * RuleCallback's event then replaces the list contents on the main thread. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.velmezo.cn.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseActivity;
import com.velmezo.cn.util.Utils;
import com.velmezo.cn.util.YoumenController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RuleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mSettingWebViewExit;
    private TextView mSettingTitle;
    private Utils mUtils;
    private XRecyclerView mRuleListView;
    private ArrayList<RuleItem> mRuleListData;
    private RuleAdapter mRuleAdapter;
    /**
     * Values of the pagetype extra; the same number is also sent as the type query parameter.
     */
    private final int PAGE_USER = 0;
    private final int PAGE_PRIVATE = 1;

    private int mPageType = PAGE_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtils = Utils.getInstance();

        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.hide();
        }
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        // A missing extra falls back to the user page; any other number leaves the title unset but
        // is still sent as the type.
        mPageType = intent.getIntExtra("pagetype", PAGE_USER);

        mSettingWebViewExit = findViewById(R.id.mSettingWebViewExit);
        mSettingTitle = findViewById(R.id.mSettingTitle);
        if(mPageType == PAGE_USER) {
            mSettingTitle.setText(R.string.setting_user);
        }else if(mPageType == PAGE_PRIVATE) {
            mSettingTitle.setText(R.string.setting_private);
        }

        mSettingWebViewExit.setOnClickListener(this);

        mRuleListView = findViewById(R.id.mRuleListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRuleListView.setLayoutManager(layoutManager);
        // Both gestures are off; the list is filled once from a single request.
        mRuleListView.setLoadingMoreEnabled(false);
        mRuleListView.setPullRefreshEnabled(false);

        mRuleListData = new ArrayList<>();
        // The adapter keeps this same ArrayList, so onMessageEvent changes it in place instead of
        // replacing it.
        mRuleAdapter = new RuleAdapter(this, mRuleListData, this);
        mRuleListView.setAdapter(mRuleAdapter);

        // The request type comes from mPageType. addFlag 0 travels through RuleCallback into the
        // resulting event. Registered before it, so an answer that comes before onStart is not lost.
        EventBus.getDefault().register(this);
        requestRuleData(10, 1, 0L, 0);

        Log.i("xiangshuyan", "ruleaCITIVYT");
        //*******************youmeng statistics ***********************
        YoumenController.getInstance().getYoumenObject().addSource("default")
                .addType("pagetype_" + mPageType)
                .commit(this,"PageWebview");
    }

    private void requestRuleData(int limit, int direct, long timeStamp, int addFlag) {
        // The URL is the common part, then "msg", then the common params, then a query of
        // type=mPageType and action=getrule; for the private page, type=1.
        String url = mUtils.getApiCommonPart() + "msg" + mUtils.getApiCommonParams();
        Map<String, String> map = new HashMap<>();
        map.put("type", Integer.toString(mPageType));
        map.put("action", "getrule");
        String tmpStr = mUtils.getQueryStr(map);
        url += tmpStr;
        NetController.getInstance().AsynGet(url, new RuleCallback(this, addFlag));
        Log.i("xiangshuyan", "url = " + url);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.mSettingWebViewExit) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; EventBus rejects registering the same subscriber
        // twice, so the two calls must move together.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RuleMessageEvent messageEvent) {
        switch (messageEvent.mType) {
            case "event_rule_get":
                // Only event_rule_get is handled; error events posted by RuleCallback reach this
                // method and change nothing. The list is replaced whole and then marked as having
                // no more pages.
                ArrayList<RuleItem> tmpList = (ArrayList<RuleItem>) messageEvent.mObject;
                mRuleListData.clear();
                mRuleListData.addAll(tmpList);
                mRuleAdapter.notifyDataSetChanged();
                mRuleListView.setNoMore(true);
                break;
        }
    }
}
