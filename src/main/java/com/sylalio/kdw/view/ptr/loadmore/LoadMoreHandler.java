package com.sylalio.kdw.view.ptr.loadmore;

public interface LoadMoreHandler {

    /**
     * Requests the next page. The container stays loading until its loadMoreFinish is called.
     */
    void onLoadMore(LoadMoreContainer container);
}
