package com.sylalio.kdw.view.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.view.wheel.adapter.BaseWheelAdapter;

import java.util.List;

/**
 * A wheel picker: a ListView exactly wheelSize rows high whose middle row is the selected one.
 * When a scroll comes to rest the list snaps to whole rows. The current position is the data
 * position in the middle row; setSelection(position) puts that data position there.
 */
public class WheelView<T> extends ListView {

    public interface OnWheelItemSelectedListener<T> {
        void onWheelItemSelected(int position, T t);
    }

    /**
     * Only None: the wheel draws no frame or divider lines of its own.
     */
    public enum WheelSkin {
        None
    }

    /**
     * Colors and text sizes (in sp) of the rows; the selected ones are for the middle row.
     */
    public static class WheelStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.parseColor("#999999");
        public int selectedTextColor = Color.parseColor("#333333");
        public float textSize = 14;
        public float selectedTextSize = 16;
    }

    private static final int SNAP_DURATION = 100;

    private int wheelSize = 3;
    private boolean loop;
    private WheelStyle style = new WheelStyle();
    private List<T> data;
    private BaseWheelAdapter<T> wheelAdapter;
    private OnWheelItemSelectedListener<T> listener;
    private int currentPosition;
    /**
     * Height of one row, measured from the first row of the adapter; 0 until known.
     */
    private int rowHeight;

    public WheelView(Context context) {
        super(context);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    return;
                }
                View first = getChildAt(0);
                if (first == null || first.getTop() == 0) {
                    return;
                }
                // Snap to the nearer row: back up to the first row if less than half of it is
                // hidden, otherwise on to the next.
                int top = first.getTop();
                smoothScrollBy(-top < first.getHeight() / 2 ? top : first.getHeight() + top, SNAP_DURATION);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0) {
                    refreshCurrentPosition();
                }
            }
        });
    }

    /**
     * Number of rows shown; odd, so there is a middle row.
     */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        if (wheelAdapter != null) {
            wheelAdapter.setWheelSize(wheelSize);
        }
        requestLayout();
    }

    /**
     * Only WheelSkin.None exists, which draws nothing; the host draws any frame itself.
     */
    public void setSkin(WheelSkin skin) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (wheelAdapter != null) {
            wheelAdapter.setLoop(loop);
        }
    }

    public void setStyle(WheelStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        refreshCurrentPosition();
    }

    /**
     * The data for the adapter; kept for an adapter set later.
     */
    public void setWheelData(List<T> data) {
        this.data = data;
        if (wheelAdapter != null) {
            wheelAdapter.setData(data);
        }
    }

    /**
     * Sets the adapter with this wheel's data, size and looping; the current position goes back
     * to 0.
     */
    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setData(data);
        adapter.setWheelSize(wheelSize);
        adapter.setLoop(loop);
        currentPosition = 0;
        rowHeight = 0;
        setAdapter(adapter);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Puts the data position in the middle row.
     */
    @Override
    public void setSelection(int position) {
        currentPosition = position;
        if (loop) {
            // Starts near the middle of the endless list, at a whole number of data rounds, so the
            // wheel can turn both ways.
            int size = data.size();
            int base = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % size;
            super.setSelection(base + position - wheelSize / 2);
        } else {
            // The padding rows before the data put the row at list position p + wheelSize / 2
            // in the middle when p is at the top.
            super.setSelection(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (rowHeight == 0 && adapter != null && adapter.getCount() > 0) {
            View row = adapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = row.getMeasuredHeight();
        }
        if (rowHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight * wheelSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Works out which row is in the middle, styles the rows and reports a changed position.
     */
    private void refreshCurrentPosition() {
        View first = getChildAt(0);
        if (first == null || first.getHeight() == 0) {
            return;
        }
        // While more than half of the first row is hidden, the rows below move up one place.
        int top = getFirstVisiblePosition() + (-first.getTop() > first.getHeight() / 2 ? 1 : 0);
        int middle = top + wheelSize / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = getFirstVisiblePosition() + i == middle;
                ((TextView) child).setTextColor(selected ? style.selectedTextColor : style.textColor);
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize);
            }
        }
        int position = loop ? middle % data.size() : top;
        if (position != currentPosition) {
            currentPosition = position;
            if (listener != null) {
                listener.onWheelItemSelected(position, data != null && position < data.size() ? data.get(position) : null);
            }
        }
    }
}
