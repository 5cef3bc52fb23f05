/*
 * Builds the same room history screen as HistoryActivity on HisVideoAdapter, where each row plays
 * its own video through a pool of four players instead of one shared view. It reads the room id
 * from the intent and registers HisMessageDispatcher on EventBus as the reply route. It then sends
 * the hisdetail request and appends the received talks to the list it shares with the adapter.
 * Playback starts as rows are bound, not on tap, and onDestroy releases the player pool.
 */
package com.velmezo.cn.history;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.liveroom.LiveRoomDetail;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HistoryActivityBack extends AppCompatActivity implements HisNetworkInterface{
    private int mRoomId;
    private Utils mUtils;
    private HisVideoAdapter mHisVideoAdapter;
    private XRecyclerView mHisVideoList;
    private LiveRoomDetail mLiveRoomDetail;
    private ArrayList<HisVideoItem> mTalks;
    private ImageView mHisExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mHisExit = findViewById(R.id.mHisExit);
        mHisExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Found in the same activity_history layout that HistoryActivity uses.
        mHisVideoList = findViewById(R.id.mHisVideoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHisVideoList.setLayoutManager(layoutManager);
        mTalks = new ArrayList<>();
        // The adapter creates its four players in its constructor, so they exist even if no talks
        // arrive.
        mHisVideoAdapter = new HisVideoAdapter(this, mTalks);
        mHisVideoList.setAdapter(mHisVideoAdapter);
        EventBus.getDefault().register(HisMessageDispatcher.getInstance());
        HisMessageDispatcher.getInstance().setHisParent(this);
        if (init()) {
            requestVideoDetail();

        }

    }

    private boolean init() {
        mUtils = Utils.getInstance();
        // A missing or negative room id makes init return false, so no request is sent.
        mRoomId = getIntent().getIntExtra("roomid", -1);
        return mRoomId >= 0;
    }


    private void requestVideoDetail() {
        String url = mUtils.getApiCommonPart() + "home" + mUtils.getApiCommonParams();
        Map<String, String> query = new HashMap<>();
        query.put("roomid", Integer.toString(mRoomId));
        query.put("action", "hisdetail");
        // The query carries roomid and action=hisdetail, appended to the common prefix, "home" and
        // the common params.
        String fullUrl = url + mUtils.getQueryStr(query);
        Log.i("xiangshuyan", "HisActivity initByIntent url = " + fullUrl);
        NetController.getInstance().AsynGet(fullUrl, new HisRoomDetailCallback());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(HisMessageDispatcher.getInstance());
        // Uninitialises every pooled player; without this the four players outlive the screen.
        mHisVideoAdapter.releasePlayers();
        super.onDestroy();
    }

    @Override
    public void onReceiveRoomDetail(LiveRoomDetail roomDetailResponse) {
        mLiveRoomDetail = roomDetailResponse;

    }

    @Override
    public void onReceiveTalks(ArrayList<HisVideoItem> talks) {
        mTalks.addAll(talks);
        Log.i("xiangshuyan", "onReceiveTalk size = " + mTalks.size() + " value = " + mTalks.toString());
        // No play call here, because binding each visible row starts that row's player.
        mHisVideoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveFail() {
        Toast.makeText(this, R.string.net_err_retry, Toast.LENGTH_SHORT).show();
    }
}
