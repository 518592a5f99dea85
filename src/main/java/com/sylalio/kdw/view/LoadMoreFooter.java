/*
 * Footer view that shows load-more progress. The LoadMoreContainer calls the LoadMoreUIHandler
 * callbacks, and each one sets the footer's visibility and its single text view. Custom empty,
 * loading and no-more texts from the setters replace the default string resources when they are
 * non-empty.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreContainer;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreUIHandler;

public class LoadMoreFooter extends RelativeLayout implements LoadMoreUIHandler {

    /**
     * Null until set. Null or empty values fall back to the string resources.
     */
    private String                    emptyText;
    private String                    loadingText;
    private String                    noMoreText;

    private TextView textView;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_base_footer, this);
        textView = (TextView) findViewById(R.id.tv_load_more_text);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(loadingText)) {
            textView.setText(loadingText);
        } else {
            textView.setText(R.string.cube_views_load_more_loading);
        }
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            if (empty) {
                if (!TextUtils.isEmpty(emptyText)) {
                    textView.setText(emptyText);
                } else {
                    textView.setText(R.string.cube_views_load_more_loaded_empty);
                }
            } else {
                if (!TextUtils.isEmpty(noMoreText)) {
                    textView.setText(noMoreText);
                } else {
                    textView.setText(R.string.cube_views_load_more_loaded_no_more);
                }
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        textView.setText(R.string.cube_views_load_more_click_to_load_more);
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        textView.setText(R.string.cube_views_load_more_error);
    }

    public String getEmpty() {
        return emptyText;
    }

    public void setEmpty(String empty) {
        this.emptyText = empty;
    }

    public String getLoading() {
        return loadingText;
    }

    public void setLoading(String loading) {
        this.loadingText = loading;
    }

    public String getNoMore() {
        return noMoreText;
    }

    public void setNoMore(String noMore) {
        this.noMoreText = noMore;
    }
}
