package com.sylalio.kdw.view.ptr.loadmore;

/**
 * A view that loads the next page of a list. Handed to LoadMoreHandler and LoadMoreUIHandler so
 * they know which container called them.
 */
public interface LoadMoreContainer {
}
