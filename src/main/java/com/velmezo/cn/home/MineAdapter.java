/*
 * Binds the user's own talks (HomeTalkBaseData) into rows from home_mine_normal, each showing a
 * cover, a theme and a status badge. The cover and the theme both carry the room id as a tag and
 * share the constructor's click listener, so a tap on either reaches the same handler with that
 * room. The badge's text, colour and background follow the status: 1 is ongoing, 0 upcoming, 2
 * finished and -1 canceled. For an upcoming talk, the badge shows its start hour and minute only
 * when it starts today, and the about_talk text otherwise.
 */
package com.velmezo.cn.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MineAdapter extends RecyclerView.Adapter<MineAdapter.MineViewHolder> {

  /**
   * Held by reference, not copied; the adapter reads the caller's list directly.
   */
  private ArrayList<HomeTalkBaseData> mDatas;

  private Context mContext;

  private ImageLoader mImageLoader;

  private View.OnClickListener mListener;

  public MineAdapter(Context context, ArrayList<HomeTalkBaseData> bookDatas,
      View.OnClickListener listener) {
    mDatas = bookDatas;
    mContext = context;
    mListener = listener;
    // The image loader is fetched once and reused for every row's cover.
    mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
  }

  @Override
  public MineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_mine_normal, parent, false);
    MineViewHolder holder = new MineViewHolder(v);

    return holder;
  }

  @Override
  public void onBindViewHolder(MineViewHolder holder, int position) {
    HomeTalkBaseData data = mDatas.get(position);
    holder.mHomeItemTheme.setText(data.getTheme());
    mImageLoader.displayImage(data.getBookImg(), holder.mHomeItemImg, Utils.roundDisplayImageOptions(10));
    holder.mHomeItemImg.setTag(R.string.home_item_tag_roomid, data.getRoomid());
    holder.mHomeItemTheme.setTag(R.string.home_item_tag_roomid, data.getRoomid());

    holder.mHomeItemTheme.setOnClickListener(mListener);
    holder.mHomeItemImg.setOnClickListener(mListener);

    long now = Calendar.getInstance().getTimeInMillis();
    long stime = data.getStime();
    int status = data.getStatus();
    // Status 1 shows the literal "ING..." in black over the ongoing background; every other
    // handled status uses white text.
    if (status == 1) {
      holder.mHomeItemStatus.setText("ING...");
      holder.mHomeItemStatus.setTextColor(mContext.getColor(R.color.rgb_000000));
      holder.mHomeItemStatus.setBackgroundResource(R.drawable.home_mine_status_ing);
      holder.mHomeItemStatus.setVisibility(View.VISIBLE);
    }else if (status == 0) {
      // 如果是明天，就使用即将的时间
      Calendar currentDay = Calendar.getInstance();
      Calendar startDay = Calendar.getInstance();

      startDay.setTimeInMillis(stime );

      // Default text for an upcoming talk whose start is not today, which includes any start on a
      // later day.
      String startTime = mContext.getString(R.string.about_talk);
      int startDayOfYear = startDay.get(Calendar.DAY_OF_YEAR);
      int day = currentDay.get(Calendar.DAY_OF_YEAR);
      // "Same day" means the same year and the same day-of-year; day-of-year alone would also
      // match that date in another year. For example, a start at 19:30 today passes hour 19 and
      // minute 30 to getHourMinuteSplitStr, while a start tomorrow keeps the about_talk text.
      if(  startDay.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR) && startDayOfYear == day){
        // 生成 开始时间
        startTime = Utils.getInstance().getHourMinuteSplitStr(startDay.get(Calendar.HOUR_OF_DAY),
            startDay.get(Calendar.MINUTE) );
      }
      holder.mHomeItemStatus.setText(startTime);

      holder.mHomeItemStatus.setTextColor(mContext.getColor(R.color.white));
      holder.mHomeItemStatus.setBackgroundResource(R.drawable.home_mine_status_about);
      holder.mHomeItemStatus.setVisibility(View.VISIBLE);


    }else if (status == 2){
      String finished = mContext.getString(R.string.finished);
      holder.mHomeItemStatus.setText(finished);
      holder.mHomeItemStatus.setTextColor(mContext.getColor(R.color.white));
      // Finished and canceled share the mine_status_finish background and differ only in their
      // text.
      holder.mHomeItemStatus.setBackgroundResource(R.drawable.mine_status_finish);
      holder.mHomeItemStatus.setVisibility(View.VISIBLE);

    }else if (status == -1){
      String canceled = mContext.getString(R.string.canceled);
      holder.mHomeItemStatus.setText(canceled);
      holder.mHomeItemStatus.setTextColor(mContext.getColor(R.color.white));
      holder.mHomeItemStatus.setBackgroundResource(R.drawable.mine_status_finish);
      holder.mHomeItemStatus.setVisibility(View.VISIBLE);

    }

  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  /**
   * Looks up the image, theme and status views once per inflated row.
   */
  public static class MineViewHolder extends RecyclerView.ViewHolder {

    public ImageView mHomeItemImg;
    public TextView mHomeItemTheme;
    public TextView mHomeItemStatus;

    public MineViewHolder(View itemView) {
      super(itemView);
      mHomeItemImg = itemView.findViewById(R.id.mHomeItemImg);
      mHomeItemTheme = itemView.findViewById(R.id.mHomeItemTheme);
      mHomeItemStatus = itemView
          .findViewById(R.id.mHomeItemStatus);
    }

  }
}
