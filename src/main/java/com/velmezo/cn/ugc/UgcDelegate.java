/*
 * Drives a paged feed of user posts: initView wires an XRecyclerView to UgcMesAdapter and loads
 * the first page. requestMesData builds a GET query whose callback carries an addDataFlag.
 * onLoadUgcDataFinish uses that flag to replace, append or prepend the results, then caches the
 * stamps of the first and last rows, and load-more sends the last one back as laststamp. The
 * delegate is the click listener for every row, so onClick reads ids and flags from tags set at
 * bind time. After a login check it sends praise or unpraise requests, whose success handlers
 * patch the cached item and rebind one row.
 */
package com.velmezo.cn.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velmezo.cn.R;
import com.velmezo.cn.network.NetController;
import com.velmezo.cn.util.BaseModule;
import com.velmezo.cn.util.ParentInterface;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UgcDelegate extends BaseModule implements View.OnClickListener {
    private XRecyclerView mUgcListView;
    private ImageView mUgcCreate;
    private UgcMesAdapter mUgcListAdapter;
    /**
     * Same list instance the adapter reads, so every change made here has to be followed by an
     * adapter notify call.
     */
    private ArrayList<UgcMesItem> mUgcListData;
    /**
     * stime of the last row after the latest non-empty load; before any load it holds
     * Integer.MAX_VALUE, which onLoadMore would send as laststamp.
     */
    private long mLastMaxStamp = Integer.MAX_VALUE;
    /**
     * stime of the first row after the latest non-empty load.
     */
    private long mLastMinStamp = 0;
    private ParentInterface mParent;
    private Utils mUtils = Utils.getInstance();

    public UgcDelegate(Context mContext) {
        super(mContext);
    }

    @Override
    public void onCreate(Activity activity, ParentInterface parentInterface) {
        // mParent stays null until this runs, and onClick and the praise handlers call into it for
        // login checks, navigation and the image pager.
        mParent = parentInterface;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mUgcCreate = view.findViewById(R.id.mUgcCreate);
        mUgcListView = view.findViewById(R.id.mUgcList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mUgcListData = new ArrayList<>();
        mUgcListView.setLayoutManager(linearLayoutManager);
        mUgcListAdapter = new UgcMesAdapter(mContext, mUgcListData, this);
        mUgcListView.setAdapter(mUgcListAdapter);
        mUgcListView.setLoadingListener(new LoadingListener());
        mUgcListView.setLimitNumberToCallLoadMore(2);
        mUgcListView.setFootViewText(mContext.getString(R.string.loading_note), mContext.getString(R.string.loading_no_data));
        mUgcCreate.setOnClickListener(this);
        // First page: direct 1, laststamp 0, and flag 0 so the result replaces the list.
        requestMesData(10, 1, 0L, 0);
    }

    /**
     * Appends limit, direct, laststamp and action=get to the common API path and fires the request
     * asynchronously; addDataFlag is not sent to the server but handed to UgcMesCallback, which
     * posts it back alongside the parsed messages.
     */
    private void requestMesData(int limit, int direct, long timeStamp, int addDataFlag) {
        String strUrl = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("limit", Integer.toString(limit));//每一页的请求条数
        params.put("direct", Integer.toString(direct));
        params.put("laststamp", Long.toString(timeStamp));//上一页最后一个数据的时间戳.
        params.put("action", "get");
        strUrl += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(strUrl, new UgcMesCallback(mContext, addDataFlag));
    }

    @Override
    public void onLoadUgcDataFinish(ArrayList<UgcMesItem> newData, int addDataFlag) {
        super.onLoadUgcDataFinish(newData, addDataFlag);
        mUgcListView.refreshComplete();
        // An empty page marks the footer as no-more and leaves the rows and cached stamps
        // unchanged, on refresh as well as on load-more.
        if (newData.size() <= 0) {
            mUgcListView.setNoMore(true);
            return;
        }
        // 0 replaces (first page or refresh), 1 appends (load-more), 2 prepends; any other flag
        // changes nothing but still triggers a full notify.
        switch (addDataFlag) {
            case 0:
                mUgcListData.clear();
                mUgcListData.addAll(newData);
                break;
            case 1:
                mUgcListData.addAll(mUgcListData.size(), newData);
                break;
            case 2:
                mUgcListData.addAll(0, newData);
                break;
            default:
                break;
        }
        mUgcListAdapter.notifyDataSetChanged();
        // Example: appending rows stamped 900 and 800 after rows stamped 1000 and 950 sets
        // mLastMaxStamp to 800 and mLastMinStamp to 1000.
        if (mUgcListData.size() > 0) {
            mLastMaxStamp = mUgcListData.get(mUgcListData.size() - 1).getStime();
            mLastMinStamp = mUgcListData.get(0).getStime();
        }
    }

    /**
     * Linear scan by id; returns null for an id no longer in the list, for instance after a
     * refresh replaced it.
     */
    private UgcMesItem getItemById(int id) {
        for (UgcMesItem e : mUgcListData) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * The row's position counting the list's header row: index + 1 (the list's size when absent).
     */
    private int getItemPosById(int id) {
        int i = 0;
        for (UgcMesItem e : mUgcListData) {
            i++;
            if (e.getId() == id) {
                break;
            }
        }
        return i;
    }

    @Override
    public void onClick(View view) {
        // The image pager opens without a login check.
        Object jPicItem = view.getTag(R.string.ugc_pic_item);
        if (jPicItem != null) {
            Object mesId = view.getTag(R.string.ugc_mes_id);
            Object jIndex = view.getTag(R.string.ugc_pic_pos);
            if (mesId != null && jIndex != null) {
                int mesIdInt = (int) mesId;
                int index = (int) jIndex;
                UgcMesItem item = getItemById(mesIdInt);
                if (item != null) {
                    mParent.showImagePager(item.getPics(), index);
                }
            }
            return;
        }

        // Every remaining action needs a logged-in user, so a failed check ends the click here.
        if (!mParent.checkAndHandleUserLogin()) {
            return;
        }

        if (view.equals(mUgcCreate)) {
            Intent intent = new Intent();
            intent.setClass(mContext, UgcCreate.class);
            // The create screen's result comes back to the parent under request code 59.
            mParent.skipToActivityForResult(intent, 59);
        } else if (view.getId() == R.id.mUgcBottomCommentLayout) {
            int mesId = (int) (view.getTag(R.string.ugc_mes_id));
            Intent intent = new Intent();
            intent.putExtra("id", mesId);
            intent.setClass(mContext, UgcCommentActivity.class);
            mParent.skipToActivity(intent);
        } else if (view.getId() == R.id.mUgcCreatePic) {
        } else if (view.getId() == R.id.mUgcBottomPraiseLayout) {
            // Both tags are written by UgcMesAdapter on each bind, so the flag reflects the item
            // as last bound: a praised row sends unpraise, an unpraised one sends praise.
            int mesId = (int) view.getTag(R.string.ugc_mes_id);
            boolean praiseFlag = (boolean) view.getTag(R.string.ugc_mes_praiseflag);
            if (praiseFlag) {
                unPraise(mesId);
            } else {
                praise(mesId);
            }
        }
    }

    @Override
    public void onUnPraiseSucc(int id) {
        super.onUnPraiseSucc(id);
        // Applies the unpraise locally, lowering the cached count and clearing the flag without
        // reloading the page.
        UgcMesItem item = getItemById(id);
        if (item != null) {
            item.delPraise();
        }
        // Position is index + 1 for the header row, so the item at index 2 rebinds row 3;
        // notifyItemChanged redraws just that row instead of the whole list.
        int pos = getItemPosById(id);
        if (pos > 0 && pos <= mUgcListData.size()) {
            mUgcListAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onPraiseSucc(int id) {
        super.onPraiseSucc(id);
        UgcMesItem item = getItemById(id);
        if (item != null) {
            item.addPraise();
        }
        int pos = getItemPosById(id);
        if (pos > 0 && pos <= mUgcListData.size()) {
            mUgcListAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void networkRefresh() {
        super.networkRefresh();
        // Reloads the first page and replaces the list, the same request pull-to-refresh makes.
        requestMesData(10, 1, 0L, 0);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    class LoadingListener implements XRecyclerView.LoadingListener {
        @Override
        public void onRefresh() {
            requestMesData(10, 1, 0L, 0);
        }

        @Override
        public void onLoadMore() {
            // Continues from the last row's stamp with direct 0, and flag 1 so the new page is
            // appended below the existing rows.
            requestMesData(10, 0, mLastMaxStamp, 1);
        }
    }

    /**
     * Sends action=unpraise for one post id; the outcome goes to UgcUnPraiseCallback rather than
     * back to this method.
     */
    private void unPraise(long mesId) {
        String strUrl = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("id", Long.toString(mesId));//留言id
        params.put("action", "unpraise");
        strUrl += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(strUrl, new UgcUnPraiseCallback(mContext));
    }

    private void praise(long mesId) {
        String strUrl = mUtils.getApiCommonPart() + "ugc" + mUtils.getApiCommonParams();
        Map<String, String> params = new HashMap<>();
        params.put("id", Long.toString(mesId));
        params.put("action", "praise");
        strUrl += mUtils.getQueryStr(params);
        NetController.getInstance().AsynGet(strUrl, new UgcPraiseCallback(mContext));
    }

    @Override
    public void onDestroy() {

    }
}
