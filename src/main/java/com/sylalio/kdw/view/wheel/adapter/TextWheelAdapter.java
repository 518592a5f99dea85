/*
 * Turns each string in the inherited list into a WheelItemView row, reusing the recycled view when
 * the list passes one back and creating a new one only otherwise.
 */
package com.sylalio.kdw.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sylalio.kdw.view.wheel.widget.WheelItemView;

/**
 * Shows each string of the wheel data as a WheelItemView row.
 */
public class TextWheelAdapter extends BaseWheelAdapter<String> {

    private Context context;

    public TextWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        WheelItemView itemView;
        if (convertView == null) {
            itemView = new WheelItemView(context);
        } else {
            // The cast holds only while every recycled row came from this method.
            itemView = (WheelItemView) convertView;
        }
        itemView.setText(list.get(position));
        return itemView;
    }
}
