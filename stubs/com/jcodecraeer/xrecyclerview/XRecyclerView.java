// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which is not served: a RecyclerView
// that wraps its adapter with a refresh header at position 0 and a load-more footer at the end. A
// pull down at the top calls LoadingListener.onRefresh; scrolling to the last rows calls onLoadMore
// once, until refreshComplete() or setNoMore(true).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int PULL_DISTANCE_DP = 60;

    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private int mLimitNumberToCallLoadMore = 1;
    private String mLoadingText = "Loading...";
    private String mNoMoreText = "No more";
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private float mDownY;
    private boolean mPulled;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /** Without load-more the footer row is dropped. */
    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** onLoadMore is called when one of the last limit rows shows. */
    public void setLimitNumberToCallLoadMore(int limit) {
        mLimitNumberToCallLoadMore = limit;
    }

    /** The footer shows loading while more is loading (the header while refreshing), noMore after setNoMore(true). */
    public void setFootViewText(String loading, String noMore) {
        mLoadingText = loading;
        mNoMoreText = noMore;
        updateHeaderFooter();
    }

    /** Ends a refresh and a load-more. */
    public void refreshComplete() {
        mRefreshing = false;
        mLoadingMore = false;
        updateHeaderFooter();
    }

    /** Ends a load-more; with true no more is asked for until the next pull-down refresh. */
    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        updateHeaderFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /** position is the row's index in the caller's list. */
    public void notifyItemChanged(int position) {
        mWrapAdapter.notifyItemChanged(position + 1);
    }

    /** The row at position has already been removed from listData; the rows after it are rebound. */
    public void notifyItemRemoved(List<?> listData, int position) {
        mWrapAdapter.notifyItemRemoved(position + 1);
        if (position < listData.size()) {
            mWrapAdapter.notifyItemRangeChanged(position + 1, listData.size() - position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (ev.getY() - mDownY > distance && isAtTop()) {
                    mPulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulled && isAtTop()) {
                    startRefresh();
                }
                mPulled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulled = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /**
     * True when the first visible row starts at the top edge. The header row is not counted: while
     * hidden it has no height, so it is never visible.
     */
    private boolean isAtTop() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == NO_POSITION) {
            return true;
        }
        View firstView = layoutManager.findViewByPosition(first);
        return first <= 1 && firstView != null && firstView.getTop() >= getPaddingTop();
    }

    private void startRefresh() {
        if (!mPullRefreshEnabled || mLoadingListener == null || mRefreshing) {
            return;
        }
        mRefreshing = true;
        mNoMore = false;
        updateHeaderFooter();
        mLoadingListener.onRefresh();
    }

    private void checkLoadMore() {
        if (mLoadingListener == null || mWrapAdapter == null || !mLoadingMoreEnabled
                || mRefreshing || mLoadingMore || mNoMore
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        int footerPosition = mWrapAdapter.getItemCount() - 1;
        if (lastVisible >= footerPosition - mLimitNumberToCallLoadMore) {
            mLoadingMore = true;
            updateHeaderFooter();
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Rebinds the header and the footer, posted: the state changes inside scroll callbacks, where
     * the adapter may not report changes.
     */
    private void updateHeaderFooter() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mWrapAdapter != null) {
                    mWrapAdapter.notifyItemChanged(0);
                    if (mLoadingMoreEnabled) {
                        mWrapAdapter.notifyItemChanged(mWrapAdapter.getItemCount() - 1);
                    }
                }
            }
        });
    }

    /** Shows the text, or collapses the row to no height when text is null. */
    private static void bindStateRow(TextView row, String text) {
        row.setText(text);
        ViewGroup.LayoutParams params = row.getLayoutParams();
        params.height = text == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        row.setLayoutParams(params);
    }

    private static class StateHolder extends ViewHolder {
        StateHolder(TextView row) {
            super(row);
        }
    }

    /**
     * The caller's adapter behind the header row (position 0) and, with load-more, the footer row.
     * Changes the caller's adapter reports are passed on: item changes at the positions given, as
     * the callers count the header row in them; inserts, removals and moves as a full change.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + (mLoadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (mLoadingMoreEnabled && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                TextView row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER);
                row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new StateHolder(row);
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER) {
                bindStateRow((TextView) holder.itemView, mRefreshing ? mLoadingText : null);
            } else if (type == TYPE_FOOTER) {
                bindStateRow((TextView) holder.itemView,
                        mNoMore ? mNoMoreText : mLoadingMore ? mLoadingText : null);
            } else {
                mAdapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.<Object>emptyList());
        }
    }
}
