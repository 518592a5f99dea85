/*
 * A LinearLayout that takes in every touch event while it is disabled, so neither it nor its
 * children react. While enabled it dispatches touches normally.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class EnableTouchLinearLayout extends LinearLayout {
    public EnableTouchLinearLayout(Context context) {
        super(context);
    }

    public EnableTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableTouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            // 正常处理
            return super.dispatchTouchEvent(ev);
        }
        // Returning true marks the event as handled, so the rest of the gesture is also sent here
        // and dropped.
        return true;
    }
}
