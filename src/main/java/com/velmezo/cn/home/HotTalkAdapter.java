/*
 * Binds a list of HomeTalkBaseData rows into RecyclerView items inflated from home_hottalk_normal,
 * each showing a start time, theme, note, user count and cover image. onCreateViewHolder inflates
 * a row, and SoonViewHolder looks up its views once; onBindViewHolder then fills them for each
 * position. In every row the Talk and Listen views share the one click listener given to the
 * constructor. They carry the room id and status as tags, so that listener can tell which room and
 * state was tapped. The status decides which of the two actions are shown.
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

public class HotTalkAdapter extends RecyclerView.Adapter<HotTalkAdapter.SoonViewHolder> {

  /**
   * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
   * directly.
   */
  private ArrayList<HomeTalkBaseData> mDatas;

  private Context mContext;

  private ImageLoader mImageLoader;

  private View.OnClickListener mListener;


  public HotTalkAdapter(Context context, ArrayList<HomeTalkBaseData> bookDatas,
      View.OnClickListener listener) {
    mDatas = bookDatas;
    mContext = context;
    mListener = listener;
    // The image loader is fetched from OwnImageContainer once and reused for every row's cover.
    mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
  }

  @Override
  public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_hottalk_normal, parent, false);
    SoonViewHolder holder = new SoonViewHolder(v);

    return holder;
  }

  @Override
  public void onBindViewHolder(SoonViewHolder holder, int position) {

    HomeTalkBaseData data = mDatas.get(position);

    // A start time of zero or less counts as unset, and the time text is left empty.
    if(data.getStime() > 0){
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis( data.getStime() );
      String startTime = Utils.getInstance().getStartTime( calendar );

      holder.mHomeItemHotTalkStime.setText(startTime);
    }else{
      holder.mHomeItemHotTalkStime.setText("");
    }

    holder.mHomeItemHotTalkBookNameTheme.setText(data.getTheme());
    holder.mHomeItemHotTalkNote.setText(data.getNote());
    // Shows the current user count over the maximum; for example, userNum 3 and maxUserNum 8 give
    // "3/8".
    String maxUserNum = data.getUserNum() + "/" + data.getMaxUserNum();

    holder.mHomeItemHotTalkMaxNum.setText(maxUserNum);

    // Listen和Talk点击时，使用
    holder.mHomeItemHotTalk.setTag(R.string.home_item_tag_roomid, data.getRoomid());
    // The tags are keyed by resource ids, so the room id and the status can sit side by side on
    // the same view.
    holder.mHomeItemHotTalk.setTag(R.string.home_item_status, data.getStatus());
    holder.mHomeItemHotListen.setTag(R.string.home_item_tag_roomid, data.getRoomid());
    holder.mHomeItemHotListen.setTag(R.string.home_item_status, data.getStatus());

    // Status 1 shows only the Listen view, relabelled home_talking_go. Status 0 shows Listen, the
    // divider and Talk. Any other status hides all three. Each branch sets the visibility of all
    // three views, so a reused holder never keeps the previous row's layout.
    if (data.getStatus() == 1) {
      holder.mHomeItemDivider.setVisibility(View.GONE);
      holder.mHomeItemHotTalk.setVisibility(View.GONE);
      holder.mHomeItemHotListen.setText(R.string.home_talking_go);
      holder.mHomeItemHotListen.setVisibility(View.VISIBLE);
    }else if (data.getStatus() == 0) {
      holder.mHomeItemHotListen.setText(R.string.home_item_hot_listen);
      holder.mHomeItemHotListen.setVisibility(View.VISIBLE);
      holder.mHomeItemDivider.setVisibility(View.VISIBLE);
      holder.mHomeItemHotTalk.setVisibility(View.VISIBLE);
    }else{
      holder.mHomeItemDivider.setVisibility(View.GONE);
      holder.mHomeItemHotTalk.setVisibility(View.GONE);
      holder.mHomeItemHotListen.setVisibility(View.GONE);
    }

    // The same listener instance serves every row; only the tags set above tell the rows apart.
    holder.mHomeItemHotListen.setOnClickListener(mListener);
    holder.mHomeItemHotTalk.setOnClickListener(mListener);

    // The cover is loaded asynchronously into the row's ImageView, using the rounded display
    // options built by Utils.
    mImageLoader.displayImage(data.getBookImg(), holder.mHomeItemHotTalkBookPic, Utils.roundDisplayImageOptions(10));
  }


  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  /**
   * Caches a row's views, so findViewById runs once per inflated row rather than on every bind.
   */
  public static class SoonViewHolder extends RecyclerView.ViewHolder {

    public ImageView mHomeItemHotTalkBookPic;
    public TextView mHomeItemHotTalkBookNameTheme;
    public TextView mHomeItemHotTalk;
    public TextView mHomeItemHotTalkStime;
    public TextView mHomeItemHotListen;
    public TextView mHomeItemHotTalkMaxNum;
    public TextView mHomeItemHotTalkNote;
    public TextView mHomeItemDivider;


    public SoonViewHolder(View itemView) {
      super(itemView);
      mHomeItemHotTalkBookPic = itemView.findViewById(R.id.mHomeItemHotTalkBookPic);
      mHomeItemHotTalkBookNameTheme = itemView
          .findViewById(R.id.mHomeItemHotTalkBookNameTheme);
      mHomeItemHotTalkStime = itemView.findViewById(R.id.mHomeItemHotTalkStime);
      mHomeItemHotTalkMaxNum = itemView.findViewById(R.id.mHomeItemHotTalkMaxNum);
      mHomeItemHotListen = itemView.findViewById(R.id.mHomeItemHotListen);
      mHomeItemHotTalk = itemView.findViewById(R.id.mHomeItemHotTalk);
      mHomeItemHotTalkNote = itemView.findViewById(R.id.mHomeItemHotTalkNote);
      mHomeItemDivider = itemView.findViewById(R.id.mHomeItemDivider);
    }

  }
}
