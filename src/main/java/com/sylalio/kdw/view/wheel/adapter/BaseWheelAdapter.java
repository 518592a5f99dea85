package com.sylalio.kdw.view.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a WheelView over a data list. Without looping, wheelSize / 2 invisible rows are
 * added before and after the data, so the first and the last item can reach the middle row.
 * With looping the data repeats endlessly. Subclasses make the row view for a data position.
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    protected List<T> list;
    protected int wheelSize = 3;
    protected boolean loop;

    public BaseWheelAdapter() {
    }

    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return loop ? Integer.MAX_VALUE : list.size() + wheelSize - 1;
    }

    @Override
    public Object getItem(int position) {
        int dataPosition = getDataPosition(position);
        return dataPosition == -1 ? null : list.get(dataPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int dataPosition = getDataPosition(position);
        // A padding row is an invisible copy of the first item, so it has the same height.
        View view = getItemView(dataPosition == -1 ? 0 : dataPosition, convertView, parent);
        view.setVisibility(dataPosition == -1 ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    /**
     * The data position shown at a list position, or -1 for a padding row.
     */
    private int getDataPosition(int position) {
        if (loop) {
            return position % list.size();
        }
        int half = wheelSize / 2;
        return position < half || position >= list.size() + half ? -1 : position - half;
    }

    /**
     * The row view for a data position, reusing convertView when given.
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);
}
