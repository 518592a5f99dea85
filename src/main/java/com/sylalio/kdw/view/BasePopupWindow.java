/*
 * Wraps a PopupWindow whose content is the view passed in, with a transparent background and a
 * touch interceptor that closes the popup on outside touches.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
    protected Context context;

    protected View anchorView;

    public BasePopupWindow(int width, int height, View anchorView) {
        super(anchorView, width, height, true);
        this.anchorView = anchorView;
        this.context = this.anchorView.getContext();
        setupPopup();
    }

    /**
     * Outside touches arrive as ACTION_OUTSIDE because outside touchability is turned on here. The
     * interceptor dismisses the popup and consumes those events. ACTION_UP calls performClick but
     * returns false, so the content still handles the touch.
     */
    private void setupPopup() {
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            }
        });
    }
}
