/*
 * Shows a room's history by reading the room id from the launching intent, requesting the room's
 * history detail over the network, and filling a list of speakers as the results arrive. Results
 * return through the HisNetworkInterface callbacks, after the screen registers
 * HisMessageDispatcher on EventBus and sets itself as the dispatcher's parent. The activity and
 * HisUserAdapter share one ArrayList, so appending talks and notifying the adapter refreshes the
 * rows, and the first talk then starts playing. Avatar clicks play the tapped talk; the exit icon
 * closes the screen.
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

public class HistoryActivity extends AppCompatActivity implements HisNetworkInterface,
                    View.OnClickListener{
    private int mRoomId;
    private Utils mUtils;
    private HisUserAdapter mHisUserAdapter;
    private XRecyclerView mHisUserList;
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
        mTalks = new ArrayList<>();
        mHisUserList = findViewById(R.id.mHisUserList);
        mHisExit.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHisUserList.setLayoutManager(layoutManager);
        // Passing this as the listener routes avatar clicks to onClick below.
        mHisUserAdapter = new HisUserAdapter(this, mTalks, this);
        mHisUserList.setAdapter(mHisUserAdapter);
        // Registration and setting the parent happen before requestVideoDetail runs, so the reply
        // already has a receiver.
        EventBus.getDefault().register(HisMessageDispatcher.getInstance());
        HisMessageDispatcher.getInstance().setHisParent(this);
        if (init()) {
            requestVideoDetail();

        }

    }

    private boolean init() {
        mUtils = Utils.getInstance();
        // A missing extra yields -1, so init returns false, no request is sent and the list stays
        // empty; a room id of 0 is accepted.
        mRoomId = getIntent().getIntExtra("roomid", -1);
        return mRoomId >= 0;
    }


    private void requestVideoDetail() {
        // For roomid 12 the URL is the common prefix, "home", the common params, then the query
        // built from roomid=12 and action=hisdetail in whatever order getQueryStr emits them.
        String url = mUtils.getApiCommonPart() + "home" + mUtils.getApiCommonParams();
        Map<String, String> query = new HashMap<>();
        query.put("roomid", Integer.toString(mRoomId));
        query.put("action", "hisdetail");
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
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(HisMessageDispatcher.getInstance());
        super.onDestroy();
    }

    @Override
    public void onReceiveRoomDetail(LiveRoomDetail roomDetailResponse) {
        mLiveRoomDetail = roomDetailResponse;

    }

    @Override
    public void onReceiveTalks(ArrayList<HisVideoItem> talks) {
        // Appends rather than replaces, so repeated callbacks accumulate talks.
        mTalks.addAll(talks);
        Log.i("xiangshuyan", "onReceiveTalk size = " + mTalks.size() + " value = " + mTalks.toString());
        mHisUserAdapter.notifyDataSetChanged();
        // The guard keeps playVideo(0) from running on an empty list, where mVideos.get(0) would
        // throw.
        if (!mTalks.isEmpty()) {
            mHisUserAdapter.playVideo(0);
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("xiangshuyan", "onClick");
        if (v.getId() == R.id.mHisUserIcon) {
            // The tag set in onBindViewHolder is the row position boxed as an Integer.
            int position = (Integer)v.getTag();
            Log.i("xiangshuyan", "position = " + position);
            mHisUserAdapter.playVideo(position);
        }
        if (v.getId() == R.id.mHisExit) {
            finish();
        }
    }

    @Override
    public void onReceiveFail() {
        Toast.makeText(this, R.string.net_err_retry, Toast.LENGTH_SHORT).show();
    }
}
