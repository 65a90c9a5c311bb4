package com.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with item clicks, an empty view and, when openLoadMore is set, a
 * load-more footer after the rows. Subclasses give the row layout and bind a row.
 * The adapter keeps its own copy of the rows: setData and addData copy the list they get.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;
    // The footer's three states are view types of their own.
    private static final int TYPE_LOADING = 2;
    private static final int TYPE_FAILED = 3;
    private static final int TYPE_END = 4;
    private static final int NO_FOOTER = -1;

    private final Context context;
    private final List<T> data = new ArrayList<>();
    private final boolean openLoadMore;
    private int footerType = TYPE_LOADING;
    /**
     * True from an onLoadMore call until the caller answers it with setData, addData,
     * showLoadFailed or showLoadEnd; the loading footer asks no more while it is set.
     */
    private boolean loading;
    private int loadingLayout, failedLayout, endLayout;
    private View emptyView;
    private OnItemClickListener<T> onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnItemClickListener<T> {
        void onItemClick(ItemViewHolder holder, T item, int position);
    }

    public interface OnLoadMoreListener {
        /**
         * isReload is true when a tap on the failed view asks again.
         */
        void onLoadMore(boolean isReload);
    }

    public BaseRecyclerAdapter(Context context, List<T> data, boolean openLoadMore) {
        this.context = context;
        this.openLoadMore = openLoadMore;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(ItemViewHolder holder, T item, int position);

    /**
     * Replaces the rows (null: none) and starts the footer again in the loading state.
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        update(TYPE_LOADING);
    }

    public void addData(List<T> list) {
        data.addAll(list);
        update(footerType);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadingView(int layoutId) {
        loadingLayout = layoutId;
    }

    public void setLoadFailedView(int layoutId) {
        failedLayout = layoutId;
    }

    public void setLoadEndView(int layoutId) {
        endLayout = layoutId;
    }

    public void showLoadFailed() {
        update(TYPE_FAILED);
    }

    public void showLoadEnd() {
        update(TYPE_END);
    }

    public void hideLoadMore() {
        update(NO_FOOTER);
    }

    /**
     * view is the list's only row while there are no rows.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private void update(int footer) {
        footerType = footer;
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()) {
            return emptyView == null ? 0 : 1;
        }
        return data.size() + (openLoadMore && footerType != NO_FOOTER ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (data.isEmpty()) {
            return TYPE_EMPTY;
        }
        return position < data.size() ? TYPE_ITEM : footerType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new ItemViewHolder(emptyView);
        }
        int layoutId = viewType == TYPE_LOADING ? loadingLayout
                : viewType == TYPE_FAILED ? failedLayout
                : viewType == TYPE_END ? endLayout : getItemLayoutId();
        final ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        if (viewType == TYPE_ITEM) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(holder, data.get(position), position);
                    }
                }
            });
        } else if (viewType == TYPE_FAILED) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update(TYPE_LOADING);
                    loading = true;
                    onLoadMoreListener.onLoadMore(true);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM) {
            convert(holder, data.get(position), position);
        }
    }

    /**
     * The loading footer asks for the next page when it comes into view.
     */
    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        if (holder.getItemViewType() == TYPE_LOADING && !loading && onLoadMoreListener != null) {
            loading = true;
            // Posted, because the listener may change the adapter and RecyclerView forbids that
            // while it lays out.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.onLoadMore(false);
                }
            });
        }
    }
}
