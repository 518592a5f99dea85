package com.sylalio.kdw.view.wheel.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One row of a WheelView: a single line of centred text, 40dp high. WheelView sets its text
 * color and size from its WheelStyle.
 */
public class WheelItemView extends TextView {

    public WheelItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
    }
}
