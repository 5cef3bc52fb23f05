/*
 * Feeds a list-style widget one cell per Userinfo in the live room's viewer list; each cell comes
 * from live_grid_item and shows only the user's name. getView reuses the recycled convertView when
 * one is given and inflates a new cell otherwise.
 */
package com.velmezo.cn.liveroom;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmezo.cn.R;
import com.velmezo.cn.login.Userinfo;

import java.util.List;

/**
 * 功能描述：直播时候，观看人员列表适配器
 */

public class LivePlayAdapter extends BaseAdapter {

  private LayoutInflater mInflater;

  private Context mContext;

  /**
   * Held by reference, not copied; getCount and getView read the caller's list directly.
   */
  private List<Userinfo> mUserInfoList;

  public LivePlayAdapter(Context context, List<Userinfo> userList) {
    mContext = context;
    mUserInfoList = userList;
    mInflater = LayoutInflater.from(mContext);
  }

  @Override
  public int getCount() {
    Log.i("xiangshuyan", "LivePlayAdapter count = " + mUserInfoList.size());
    return mUserInfoList.size();
  }

  @Override
  public Object getItem(int position) {
    return mUserInfoList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are simply positions, so they shift when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.live_grid_item, null);
    }

    // A holder is built on each call and looks up the name view again, even for a reused cell.
    ViewHolder holder = new ViewHolder(convertView);
    Userinfo item = mUserInfoList.get(position);
    holder.mLiveGridName.setText(item.getName());

    return convertView;
  }

  public class ViewHolder {

    public TextView mLiveGridName;

    public ViewHolder(View view) {
      mLiveGridName = view.findViewById(R.id.mLiveGridName);
    }
  }
}
