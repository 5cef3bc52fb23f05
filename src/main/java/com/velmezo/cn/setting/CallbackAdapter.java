/*
 * RecyclerView adapter for the feedback list, using the list the activity fills by reference. Each
 * item's tpl is its view type: 0 picks the ask layout and any other value the answer layout.
 * Binding fills the text, name and time, loads an avatar only for ask rows, and builds the picture
 * strip through UgcMesPicController with the shared click listener.
 */
package com.velmezo.cn.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmezo.cn.R;
import com.velmezo.cn.ugc.UgcMesPicController;
import com.velmezo.cn.util.OwnImageContainer;
import com.velmezo.cn.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class CallbackAdapter extends RecyclerView.Adapter<CallbackAdapter.SoonViewHolder> {

    /**
     * The same list object the activity clears and appends to, so changes show up only after the
     * activity notifies.
     */
    public ArrayList<CallbackMesItem> mMesList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private View.OnClickListener mListener;


    private final int TPL_ASK = 0;
    private final int TPL_ANSWER = 1;

    public CallbackAdapter(Context context, ArrayList<CallbackMesItem> mesList, View.OnClickListener listener) {
        mMesList = mesList;
        mContext = context;
        mListener = listener;
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
    }

    @Override
    public SoonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any viewType other than TPL_ASK, not just TPL_ANSWER, gets the answer layout.
        if (viewType == TPL_ASK) {
            view = LayoutInflater.from(mContext).inflate(R.layout.callback_ask_item, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.callback_answer_item, parent, false);
        }
        return new SoonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SoonViewHolder holder, int position) {
        CallbackMesItem mesItem = mMesList.get(position);
        holder.mCallbackContent.setText(mesItem.getContent());
        holder.mCallbackUserName.setText(mesItem.getName());
        Calendar calendar = Calendar.getInstance();
        // stime is used as epoch milliseconds for the time label.
        calendar.setTimeInMillis(mesItem.getStime());
        String timeStr = Utils.getInstance().getHourSecondStrByMillSecond(calendar);
        holder.mCallbackTime.setText(timeStr);
        // Answer rows get no avatar load.
        if (mesItem.getTpl() == TPL_ASK) {
            mImageLoader.displayImage(mesItem.getHeadimgurl(), holder.mCallbackUserIcon, Utils.roundDisplayImageOptions(10));
        }

        // A new controller is built on every bind and replaces the one stored on the recycled
        // holder.
        holder.mUgcMesPicController = new UgcMesPicController(mContext, holder.mUgcPicLayout, mListener, mesItem.getPics(), mesItem.getId());

    }

    @Override
    public int getItemCount() {
        return mMesList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The tpl value is the view type as it stands, and onCreateViewHolder reads it back.
        int type = mMesList.get(position).getTpl();
        return type;
    }


    public static class SoonViewHolder extends RecyclerView.ViewHolder {
        public ImageView mCallbackUserIcon;
        public TextView mCallbackUserName;
        public TextView mCallbackContent;
        public View mUgcPicLayout;
        private TextView mCallbackTime;
        public UgcMesPicController mUgcMesPicController;

        public SoonViewHolder(View itemView) {
            super(itemView);
            mCallbackUserIcon = itemView.findViewById(R.id.mCallbackUserIcon);
            mCallbackUserName = itemView.findViewById(R.id.mCallbackUserName);
            mCallbackContent = itemView.findViewById(R.id.mCallbackContent);
            mUgcPicLayout = itemView.findViewById(R.id.mUgcPicLayout);
            mCallbackTime = itemView.findViewById(R.id.mCallbackTime);
        }
    }
}
