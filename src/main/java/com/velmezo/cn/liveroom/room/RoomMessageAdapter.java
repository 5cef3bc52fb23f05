/*
 * Renders a chat list shared with its owner. Each TalkMessage row becomes one styled text made of
 * an optional "name: " span and a content span, plus a role tag and a stop-say button. The list is
 * kept by reference, so the owner adds messages to it and then notifies this adapter. Every row's
 * stop-say button carries the message's uid under the live_room_uid tag key and reports clicks to
 * the listener passed to the constructor. The button is shown only on non-system rows, and only
 * after setCurrentUserIsReview has been called.
 */
package com.velmezo.cn.liveroom.room;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.R;

import java.util.ArrayList;

public class RoomMessageAdapter extends RecyclerView.Adapter<RoomMessageAdapter.RoomMessageHolder> {
    private Context mContext;
    private ArrayList<TalkMessage> mTalkList;
    private LayoutInflater mInflater;
    private View.OnClickListener mListener;
    /**
     * Starts false and is only ever set to true, by setCurrentUserIsReview; nothing here resets
     * it.
     */
    private boolean mIsReviewRole = false;

    public RoomMessageAdapter(Context context, ArrayList<TalkMessage> messageList, View.OnClickListener listener){
        mContext = context;
        mTalkList = messageList;
        mListener = listener;
    }

    @Override
    public RoomMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mesVertical = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveplay_talk_message_item, parent, false);
        return new RoomMessageHolder(mesVertical);
    }

    @Override
    public void onBindViewHolder(RoomMessageHolder holder, int position) {
        TalkMessage mes = mTalkList.get(position);
        SpannableStringBuilder mesSB = new SpannableStringBuilder();
        // The tag and listener are set before the switch for every row. So system rows also carry
        // a tag, with uid 0 from the three-argument TalkMessage constructor, even though their
        // button is hidden.
        holder.mLivePlayStopSay.setTag(R.string.live_room_uid, mes.mUid);
        holder.mLivePlayStopSay.setOnClickListener(mListener);
        switch(mes.mMesType){
            case TalkMessage.MES_SYSTEM:
                holder.mLivePlayStopSay.setVisibility(View.GONE);
                holder.mLivePlayMesTag.setVisibility(View.GONE);
                holder.mLivePlayMesSys.setVisibility(View.VISIBLE);
                SpannableString content = getContentSpanString(mes.mMesContent, TalkMessage.MES_SYSTEM);
                mesSB.append(content);
                break;
            case TalkMessage.MES_AUTHOR:
                holder.mLivePlayMesTag.setVisibility(View.VISIBLE);
                holder.mLivePlayMesTag.setText(R.string.live_room_mes_tag_author);
                holder.mLivePlayMesSys.setVisibility(View.GONE);
                SpannableString author = getAuthorSpanString(mes.mMesAuthor);
                mesSB.append(author);
                SpannableString conAuthor = getContentSpanString(mes.mMesContent, TalkMessage.MES_AUTHOR);
                mesSB.append(conAuthor);
                if(mIsReviewRole){
                    holder.mLivePlayStopSay.setVisibility(View.VISIBLE);
                } else {
                    holder.mLivePlayStopSay.setVisibility(View.GONE);
                }
                break;
            case TalkMessage.MES_AUDIENCE:
                holder.mLivePlayMesSys.setVisibility(View.GONE);
                holder.mLivePlayMesTag.setVisibility(View.VISIBLE);
                holder.mLivePlayMesTag.setText(R.string.live_room_mes_tag_audience);
                SpannableString authorAudience = getAuthorSpanString(mes.mMesAuthor);
                mesSB.append(authorAudience);
                SpannableString conAud = getContentSpanString(mes.mMesContent, TalkMessage.MES_AUDIENCE);
                mesSB.append(conAud);
                if(mIsReviewRole){
                    holder.mLivePlayStopSay.setVisibility(View.VISIBLE);
                } else {
                    holder.mLivePlayStopSay.setVisibility(View.GONE);
                }
                break;
            case TalkMessage.MES_LISTENER:
                holder.mLivePlayMesSys.setVisibility(View.GONE);
                holder.mLivePlayMesTag.setVisibility(View.VISIBLE);
                holder.mLivePlayMesTag.setText(R.string.live_room_mes_tag_listen);
                SpannableString authorListener = getAuthorSpanString(mes.mMesAuthor);
                mesSB.append(authorListener);
                SpannableString contentListener = getContentSpanString(mes.mMesContent, TalkMessage.MES_LISTENER);
                mesSB.append(contentListener);
                if(mIsReviewRole){
                    holder.mLivePlayStopSay.setVisibility(View.VISIBLE);
                } else {
                    holder.mLivePlayStopSay.setVisibility(View.GONE);
                }
                break;
        }
        holder.mLivePlayMesContent.setText(mesSB);
    }

    @Override
    public int getItemCount() {
        return mTalkList.size();
    }

    /**
     * System content gets the system style and every other type gets the shared "other" style. The
     * span runs from 0 to the string's length, covering the whole text.
     */
    private SpannableString getContentSpanString(String content, int type){
        SpannableString str = new SpannableString(content);
        if(type == TalkMessage.MES_SYSTEM){
            str.setSpan(new TextAppearanceSpan(mContext, R.style.liveplay_mes_system_content), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            str.setSpan(new TextAppearanceSpan(mContext, R.style.liveplay_mes_other_content), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * Appends ": " before styling, so "Ann" becomes "Ann: " and the author style covers all 5
     * characters. The content span appended after it keeps its own style.
     */
    private SpannableString getAuthorSpanString(String authorName){
        String authorNameString = authorName + ": ";
        SpannableString str = new SpannableString(authorNameString);
        str.setSpan(new TextAppearanceSpan(mContext, R.style.liveplay_mes_author), 0, authorNameString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Caches the four row views, looked up once per inflated row, so binding does no view lookups.
     */
    public static class RoomMessageHolder extends RecyclerView.ViewHolder{
        public TextView mLivePlayStopSay;
        public TextView mLivePlayMesTag;
        public TextView mLivePlayMesContent;
        public ImageView mLivePlayMesSys;

        public RoomMessageHolder(View itemView) {
            super(itemView);
            mLivePlayMesTag = itemView.findViewById(R.id.mLivePlayMesTag);
            mLivePlayMesContent = itemView.findViewById(R.id.mLivePlayMesContent);
            mLivePlayMesSys = itemView.findViewById(R.id.mLivePlayMesSys);
            mLivePlayStopSay = itemView.findViewById(R.id.mLivePlayStopSay);
        }
    }

    /**
     * Only flips the flag. Rows already bound keep their old button visibility until the owner
     * notifies the adapter and they are rebound.
     */
    public void setCurrentUserIsReview(){
        mIsReviewRole = true;
    }
}
