/*
 * Binds a list of BookDetail objects to the rows of a RecyclerView. onCreateViewHolder inflates
 * the row layout and caches its views in a BookViewHolder, and onBindViewHolder fills them from
 * the item at that position, loading the cover through the shared ImageLoader. The adapter keeps
 * the caller's list by reference, so the owner changes that list and then calls a notify method.
 * Each row's layout gets the click listener and carries its BookDetail as the view tag, which is
 * how the listener learns which book was picked.
 */
package com.velmezo.cn.create;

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

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    private Context mContext;
    private List<BookDetail> mDatas;
    private View.OnClickListener mListener;
    private ImageLoader mImageLoader ;

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView mChooseBookImg;
        public TextView mChooseBookName, mChooseBookBrief;
        private View mChooseLayout;
        /**
         * There are three fixed tag slots, so tags past the third are never shown.
         */
        public TextView[] mChooseBookTags;
        public BookViewHolder(View itemView) {
            super(itemView);
            mChooseLayout = itemView.findViewById(R.id.mChooseLayout);
            mChooseBookTags = new TextView[3];
            mChooseBookImg = itemView.findViewById(R.id.mChooseBookImg);
            mChooseBookName = itemView.findViewById(R.id.mChooseBookName);
            mChooseBookBrief = itemView.findViewById(R.id.mChooseBookBrief);
            mChooseBookTags[0] = itemView.findViewById(R.id.mChooseBookTag1);
            mChooseBookTags[1] = itemView.findViewById(R.id.mChooseBookTag2);
            mChooseBookTags[2] = itemView.findViewById(R.id.mChooseBookTag3);
        }
    }


    public BookAdapter(Context context, List<BookDetail> data, View.OnClickListener listener) {
        mContext = context;
        mDatas = data;
        // The image loader is fetched once per adapter from the OwnImageContainer instance.
        mImageLoader = OwnImageContainer.getInstance(mContext).getImageLoader();
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        String str;
        BookDetail detail = mDatas.get(position);
        // For a null entry nothing is rebound, so a recycled row keeps whatever it showed before.
        if (detail != null) {
            mImageLoader.displayImage(detail.getPic(), holder.mChooseBookImg);
            holder.mChooseBookName.setText("《" + detail.getTitle() + "》");
            // The tag and listener are set on every bind because the holder is recycled and may
            // now show a different book.
            holder.mChooseLayout.setTag(detail);
            holder.mChooseLayout.setOnClickListener(mListener);
            holder.mChooseBookBrief.setText(detail.getBrief());
            str = detail.getTags();
            if (str != null && !str.isEmpty()) {
                // Tags arrive as one string split on ':'. For example, "a:b:c:d" gives four parts
                // and length is min(4, 3) = 3, so only a, b and c are shown. "a" fills slot 0 and
                // hides slots 1 and 2.
                String[] array =  str.split(":");
                int length = array.length <= holder.mChooseBookTags.length ? array.length : holder.mChooseBookTags.length;
                for (int i = 0; i < length;i++) {
                    holder.mChooseBookTags[i].setText(array[i]);
                    holder.mChooseBookTags[i].setVisibility(View.VISIBLE);
                }
                for (int i = length; i < holder.mChooseBookTags.length; i++) {
                    // INVISIBLE rather than GONE keeps each unused slot's space, so the row layout
                    // does not shift.
                    holder.mChooseBookTags[i].setVisibility(View.INVISIBLE);
                }
            } else {
                // No tags: the slots a recycled row had shown are hidden.
                for (TextView tag : holder.mChooseBookTags) {
                    tag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_choose_book_item,parent,false);
        return new BookViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


}
