package com.sylalio.kdw.view.xlistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a load-more footer.
 * <p>
 * The header is the list's first row (position 0). Pulling down at the top of the list opens it;
 * released further open than its full height it starts a refresh (OnXListViewListener.onPullRefresh)
 * and stays open at its full height, getmHeaderViewHeight(), until stopRefresh(). A pull released
 * while a refresh shows starts another one. The footer, when enabled, loads more when tapped or
 * when the list is dragged up at its end (OnXListViewListener.onLoadMore) until stopLoadMore().
 */
public class XListView extends ListView {

    public interface OnXListViewListener {
        void onPullRefresh();

        void onLoadMore();
    }

    /**
     * The header opens by the finger's movement divided by this.
     */
    private static final float PULL_RATIO = 1.8f;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int RESET_DURATION = 250;

    private OnXListViewListener listener;
    /**
     * Its height is the open part of the header; the content sits at its bottom.
     */
    private LinearLayout headerContainer;
    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerText;
    private TextView footerText;
    private int headerViewHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Raw y of the last touch event, or -1 when no gesture is followed.
     */
    private float lastY = -1;
    private float downY;
    private ValueAnimator headerAnimator;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT_DP, getResources().getDisplayMetrics());

        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setTextColor(Color.parseColor("#999999"));
        headerText.setPadding(headerViewHeight / 6, 0, 0, 0);
        headerText.setText("下拉刷新");
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.addView(headerProgress);
        headerContent.addView(headerText);
        headerContainer = new LinearLayout(context);
        headerContainer.setGravity(Gravity.BOTTOM);
        headerContainer.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerViewHeight));
        // The list measures a row of height 0 as wrap_content, so the changing height is set on
        // the container inside the row.
        LinearLayout header = new LinearLayout(context);
        header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.parseColor("#999999"));
        footerText.setHeight(headerViewHeight * 2 / 3);
        footerText.setText("查看更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Hiding the text inside the row collapses the row.
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer);
    }

    public void setXListViewListener(OnXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Turning it off also ends a refresh that shows and closes the header.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            refreshing = false;
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
            setOpenHeaderHeight(0);
            showHeaderState();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends the refresh; the header closes.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            showHeaderState();
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerText.setText("查看更多");
        }
    }

    /**
     * Height of the open header while it refreshes, in pixels; the header row is this high then.
     */
    public int getmHeaderViewHeight() {
        return headerViewHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The down event may have gone to a row, so the first move starts the gesture.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                    downY = lastY;
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (getOpenHeaderHeight() > 0 || deltaY > 0)) {
                    if (headerAnimator != null) {
                        headerAnimator.cancel();
                    }
                    int step = (int) (deltaY / PULL_RATIO);
                    lastY -= deltaY - step * PULL_RATIO;
                    setOpenHeaderHeight(getOpenHeaderHeight() + step);
                    showHeaderState();
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getFirstVisiblePosition() == 0 && getOpenHeaderHeight() > 0) {
                    if (pullRefreshEnable && getOpenHeaderHeight() > headerViewHeight) {
                        refreshing = true;
                        showHeaderState();
                        if (listener != null) {
                            listener.onPullRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == getCount() - 1 && ev.getRawY() < downY) {
                    startLoadMore();
                }
                lastY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore) {
            loadingMore = true;
            footerText.setText("正在加载…");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private int getOpenHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setOpenHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        params.height = Math.max(height, 0);
        headerContainer.setLayoutParams(params);
    }

    private void showHeaderState() {
        if (refreshing) {
            headerProgress.setVisibility(View.VISIBLE);
            headerText.setText("正在加载…");
        } else {
            headerProgress.setVisibility(View.GONE);
            headerText.setText(getOpenHeaderHeight() > headerViewHeight ? "松开刷新" : "下拉刷新");
        }
    }

    /**
     * Animates the header to its full height while refreshing, otherwise closed. A header open
     * less than full height while refreshing is left as it is.
     */
    private void resetHeaderHeight() {
        int height = getOpenHeaderHeight();
        int target = refreshing ? headerViewHeight : 0;
        if (height == target || (refreshing && height < target)) {
            return;
        }
        headerAnimator = ValueAnimator.ofInt(height, target);
        headerAnimator.setDuration(RESET_DURATION);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }
}
