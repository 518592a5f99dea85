/*
 * A ViewPager that swallows an IllegalArgumentException or ArrayIndexOutOfBoundsException thrown
 * while it decides whether to intercept a touch. The failed check counts as not intercepting, so
 * the event goes on to the pages.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private static final String TAG = "HackyViewPager";

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Starts false so a caught exception yields "do not intercept" and the child keeps the
        // event.
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // 忽略父类拦截时抛出的异常，不拦截事件
        }
        return intercept;
    }
}
