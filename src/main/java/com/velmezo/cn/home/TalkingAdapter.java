/*
 * Binds ongoing talks into rows from home_talking_normal, each showing the talk's theme and note
 * plus a Go view. The Go view carries the room id as a tag and uses the click listener given to
 * the constructor. One listener therefore serves every row and reads the tag to know which room
 * was chosen. Unlike the other home adapters, this one loads no image.
 */
package com.velmezo.cn.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.R;

import java.util.ArrayList;

public class TalkingAdapter extends RecyclerView.Adapter<TalkingAdapter.TalkingViewHolder>  {

  private ArrayList<HomeTalkBaseData> mDatas;

  private Context mContext;

  private View.OnClickListener mListener;

  public TalkingAdapter(Context context, ArrayList<HomeTalkBaseData> bookDatas,
      View.OnClickListener listener) {
    mDatas = bookDatas;
    mContext = context;
    mListener = listener;
  }

  @Override
  public TalkingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_talking_normal, parent, false);
    TalkingViewHolder holder = new TalkingViewHolder(v);
    return holder;
  }

  @Override
  public void onBindViewHolder(TalkingViewHolder holder, int position) {
    HomeTalkBaseData data = mDatas.get(position);

    int roomId = data.getRoomid();

    holder.mHomeItemTalkingTheme.setText(data.getTheme());
    holder.mHomeItemTalkingNote.setText(data.getNote());
    // Uses the same home_item_tag_roomid key as the other home adapters, so a listener reads the
    // room id the same way from any of them.
    holder.mHomeItemTalkingGo.setTag(R.string.home_item_tag_roomid, roomId);

    holder.mHomeItemTalkingGo.setOnClickListener(mListener);
  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }


  /**
   * Looks up the theme, note and Go views once per inflated row.
   */
  public static class TalkingViewHolder extends RecyclerView.ViewHolder{

    public TextView mHomeItemTalkingTheme;
    public TextView mHomeItemTalkingNote;
    public TextView mHomeItemTalkingGo;

    public TalkingViewHolder(View itemView) {
      super(itemView);
      mHomeItemTalkingTheme = itemView.findViewById(R.id.mHomeItemTalkingTheme);
      mHomeItemTalkingNote = itemView.findViewById(R.id.mHomeItemTalkingNote);
      mHomeItemTalkingGo = itemView.findViewById(R.id.mHomeItemTalkingGo);
    }

  }

}
