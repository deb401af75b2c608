/*
 * Wraps the caller's RecyclerView adapter in Wrapper, which adds one footer row after the caller's
 * rows, and drives loading through the state held in loadState and page. load records the page,
 * sets the loading state and only then calls the listener. The caller reports back through
 * setLoadState, which refreshes the wrapper so that the footer's presence and text follow the
 * state. Binding the footer in the loaded state queues the request for the following page, and
 * tapping it in the failed state repeats the last request.
 */
package com.dorlerio.custom.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用列表: a RecyclerView with pull-to-refresh and paging. startLoadData, reloadData and a pull
 * ask the listener for page 1. The caller answers each request with setLoadState: 2 failed (a tap
 * on the footer asks for the same page again), 3 no more data, 4 a page loaded. After a 4, with
 * paging on, the next page is asked for as soon as the footer row comes into view. The footer row
 * shows the state; it is left out after a 4 when paging is off.
 */
public class GeneralListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private static final int LOADING = 1;
    /**
     * Returned only for the position just past the caller's rows. The span lookup and
     * onCreateViewHolder recognise the footer by this value.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    /**
     * Indexed by loadState. State 0 means nothing has been asked for yet, and its footer is never
     * shown. States 1 and 4 both read as loading, because binding a 4 footer starts the next page.
     */
    private static final String[] FOOTER_TEXTS = {"", "加载中...", "加载失败，点击重试", "没有更多了", "加载中..."};
    private final RecyclerView recyclerView;
    private Wrapper wrapper;
    private OnLoadDataListener onLoadDataListener;
    private boolean paging = true;
    /**
     * Number of the page last asked for. A retry asks for it again, and a loaded footer asks for
     * the one after it.
     */
    private int page;
    private int loadState;

    public interface OnLoadDataListener {
        void onLoadData(int page);
    }

    public GeneralListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView);
        setOnRefreshListener(this);
    }

    /**
     * In a grid the footer row takes the whole width.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup reads wrapper only when the grid asks, so the adapter may be set
                    // after the layout manager.
                    return wrapper.getItemViewType(position) == TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        wrapper = adapter == null ? null : new Wrapper(adapter);
        recyclerView.setAdapter(wrapper);
    }

    /**
     * The adapter the list really shows: the caller's rows plus the footer.
     */
    public RecyclerView.Adapter getWrapper() {
        return wrapper;
    }

    public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
        this.onLoadDataListener = onLoadDataListener;
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void startLoadData() {
        load(1);
    }

    public void reloadData() {
        recyclerView.scrollToPosition(0);
        load(1);
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Any answer ends the pull spinner. load also goes through here, so the spinner is put
        // away as soon as a request starts and the footer shows the loading text instead.
        setRefreshing(false);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    private void load(int page) {
        this.page = page;
        // Set before the listener runs, so that a listener which answers at once with setLoadState
        // is not overwritten by the loading state.
        setLoadState(LOADING);
        if (onLoadDataListener != null) {
            onLoadDataListener.onLoadData(page);
        }
    }

    private class Wrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final RecyclerView.Adapter adapter;

        Wrapper(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            // Range events are passed on with the same positions, which works because the caller's
            // rows come first and the footer only after them. A move is sent on as a full change.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The footer is present for states 1, 2 and 3, and for 4 only while paging is on.
            boolean footer = loadState != 0 && !(loadState == 4 && !paging);
            return adapter.getItemCount() + (footer ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(getContext());
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a failed load retries, with the same page number; in other states the
                    // footer ignores taps.
                    if (loadState == 2) {
                        load(page);
                    }
                }
            });
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
                return;
            }
            // No more data together with no rows shows the empty-list text in place of the footer
            // text.
            boolean empty = loadState == 3 && adapter.getItemCount() == 0;
            ((TextView) holder.itemView).setText(empty ? "暂无数据" : FOOTER_TEXTS[loadState]);
            if (loadState == 4 && paging) {
                // Not during the layout that binds the footer: the request may change the rows.
                // A footer bound twice still asks for the next page once.
                final int next = page + 1;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The check also drops the request if another load has started in the
                        // meantime. For example, if a pull has reset page to 1 while next is 3,
                        // then 2 ≠ 3 and nothing is asked for.
                        if (loadState == 4 && page + 1 == next) {
                            load(next);
                        }
                    }
                });
            }
        }
    }
}
