package com.sylalio.kdw.view.ptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Wraps a ListView, which must be its first child in the layout. When the list comes to rest
 * scrolled to its end, or the load-more view is tapped, the next page is requested from the
 * LoadMoreHandler, as long as loading is enabled, no page is loading and the last finished page
 * said there are more.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView listView;
    private LoadMoreUIHandler uiHandler;
    private LoadMoreHandler loadMoreHandler;

    private boolean loadMoreEnabled = true;
    private boolean loading;
    /**
     * False until the first page has finished, so nothing is requested before it.
     */
    private boolean hasMore;
    private boolean emptyResult;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) getChildAt(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && atEnd) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The load-more view is the last item, so the end is reached when the row before
                // it shows.
                atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    /**
     * Adds the view as the list footer; tapping it loads the next page.
     */
    public void setLoadMoreView(View view) {
        listView.addFooterView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        this.uiHandler = handler;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.loadMoreHandler = handler;
    }

    /**
     * Switched off while a pull-to-refresh runs, so the two requests cannot overlap.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * Requests the next page unless loading is disabled, a page is loading or there is no more.
     */
    public void loadMore() {
        if (!loadMoreEnabled || loading || !hasMore) {
            return;
        }
        loading = true;
        if (uiHandler != null) {
            uiHandler.onLoading(this);
        }
        if (loadMoreHandler != null) {
            loadMoreHandler.onLoadMore(this);
        }
    }

    /**
     * Ends the running load, or records the first page.
     *
     * @param emptyResult the list has no rows at all
     * @param hasMore     another page can be requested
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        this.emptyResult = emptyResult;
        this.hasMore = hasMore;
        if (uiHandler != null) {
            uiHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Same as isLoading().
     */
    public boolean isLoadingMore() {
        return loading;
    }

    /**
     * Same as isLoading().
     */
    public boolean a() {
        return loading;
    }

    public boolean isEmptyResult() {
        return emptyResult;
    }
}
