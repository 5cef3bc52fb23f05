/*
 * Message-tab module that owns the list data, its adapter and the paging stamps. initView builds
 * the list and loads the first page. Refresh and networkRefresh reload ten items with direct 1,
 * stamp 0 and flag 0, while load-more asks for ten more with direct 0 from the tail item's stime
 * and flag 1. onLoadMesDataFinish merges each result according to its flag and updates the stamps.
 * Action taps open UgcCommentActivity or CallbackAcitivity through the parent set in onCreate.
 */
package com.velmezo.cn.mes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.setting.CallbackAcitivity;
import com.velmezo.cn.ugc.UgcCommentActivity;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MesDelegate extends BaseModule implements View.OnClickListener {
    private MesAdapter mMesAdapter;
    private XRecyclerView mMesListView;
    private ArrayList<MesItem> mMesListData;
    /**
     * Starts at 2147483647 and is replaced by the tail item's stime after every merge that leaves
     * the list non-empty; load-more sends it as laststamp.
     */
    private long mLastMaxStamp = Integer.MAX_VALUE;
    /**
     * Stime of the head item after each merge.
     */
    private long mLastMinStamp = 0L;
    private Utils mUtils = Utils.getInstance();
    private ParentInterface mParent;

    public MesDelegate(Context context) {
        super(context);
    }

    @Override
    public void initView(View delegateView) {
        super.initView(delegateView);
        mMesListView = delegateView.findViewById(R.id.mMesList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mMesListView.setLayoutManager(linearLayoutManager);
        mMesListData = new ArrayList<MesItem>();
        // The adapter shares this list object, so later edits here only need a notify call.
        mMesAdapter = new MesAdapter(mContext,mMesListData,this);
        mMesListView.setAdapter(mMesAdapter);
        mMesListView.setLoadingListener(new LoadingListener());
        mMesListView.setLimitNumberToCallLoadMore(2);
        mMesListView.setFootViewText(mContext.getString(R.string.loading_note),"   ");
        // First load: 10 items, direct 1, stamp 0, flag 0, so the result replaces the list.
        requestMesData(10,1,0,0);
    }

    class LoadingListener implements XRecyclerView.LoadingListener {

        @Override
        public void onRefresh() {
            requestMesData(10,1,0,0);
        }

        @Override
        public void onLoadMore() {
            // Paging stops at 200 items, for example after 20 pages of 10, without sending a
            // request.
            if (mMesListData.size() >= 200) {
                mMesListView.setNoMore(true);
                return;
            }
            // flag 1: append the new page at the tail
            requestMesData(10,0,mLastMaxStamp,1);
        }
    }

    /**
     * The URL is the common API part, then "msg", then the common parameters, then limit, direct,
     * laststamp and action=get; the callback carries addDataFlag back.
     */
    private void requestMesData(int limit,int direct,long laststamp,int addDataFlag) {
        String apiUrl = mUtils.getApiCommonPart() + "msg" + mUtils.getApiCommonParams();
        Map<String,String> mapForReq = new HashMap<>();
        mapForReq.put("limit",Integer.toString(limit));
        mapForReq.put("direct",Integer.toString(direct));
        mapForReq.put("laststamp",Long.toString(laststamp));
        mapForReq.put("action","get");
        String urlTemp = mUtils.getQueryStr(mapForReq);
        apiUrl += urlTemp;

        NetController.getInstance().AsynGet(apiUrl,new MesCallback(mContext,addDataFlag));
    }

    @Override
    public void onLoadMesDataFinish(ArrayList<MesItem> newData,int addDataFlag) {
        super.onLoadMesDataFinish(newData,addDataFlag);
        // Called first so the refresh header or loading footer stops even when the result is
        // empty.
        mMesListView.refreshComplete();
        // An empty result on a non-empty list means paging has ended, so it returns without a
        // notify; on an empty list a local welcome notice is added so the tab is not blank.
        if (newData.size() <= 0) {
            if (mMesListData.size() > 0) {
                mMesListView.setNoMore(true);
                return;
            } else {
                MesItem item = new MesItem();
                item.setContent(mContext.getResources().getString(R.string.msg_welcome));
                item.setTpl(MesAdapter.TPL_NOTICE);
                mMesListData.add(item);
            }
        } else {
            // 0: reset, 1: add at tail, 2: add at head
            switch (addDataFlag) {
                case 0:
                    mMesListData.clear();
                    mMesListData.addAll(newData);
                    break;
                case 1:
                    // Inserting at index size() appends the page at the tail.
                    mMesListData.addAll(mMesListData.size(), newData);
                    break;
                case 2:
                    mMesListData.addAll(0, newData);
                    break;
            }
        }
        mMesAdapter.notifyDataSetChanged();
        if (mMesListData.size() > 0) {
            // For example, if the tail row has stime 1700, the next load-more sends
            // laststamp=1700.
            mLastMaxStamp = mMesListData.get(mMesListData.size() - 1).getStime();
            mLastMinStamp = mMesListData.get(0).getStime();
        }
    }

    @Override
    public void networkRefresh() {
        super.networkRefresh();
        requestMesData(10,1,0,0);
    }

    @Override
    public void onCreate(Activity activity,ParentInterface listener) {
        // onClick calls skipToActivity on this parent, so onCreate must run before any action tap.
        mParent = listener;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mMesAction) {
            // Reads the tags MesAdapter set: a row without a tpl tag is ignored, and a comment row
            // without a tid is ignored too.
            Object obj = v.getTag(R.string.mes_tag_tid);
            Object objTpl = v.getTag(R.string.mes_tag_tpl);
            if (objTpl == null) {
                return;
            }

            // The tag holds an autoboxed Integer, and the cast unboxes it.
            int mesTPL = (int)objTpl;

            if (mesTPL == MesAdapter.TPL_UGCMSG) {
                if (obj == null) {
                    return;
                }

                int tid = (int)obj;
                Intent intent = new Intent();
                // The thread id goes to UgcCommentActivity under the extra key "id".
                intent.putExtra("id",tid);
                intent.setClass(mContext,UgcCommentActivity.class);
                mParent.skipToActivity(intent);
            } else if (mesTPL == MesAdapter.TPL_CALLBACK_REPLY) {
                Intent intent = new Intent();
                intent.setClass(mContext,CallbackAcitivity.class);
                mParent.skipToActivity(intent);
            }

        }
    }

    @Override
    public void onDestroy() {

    }
}
