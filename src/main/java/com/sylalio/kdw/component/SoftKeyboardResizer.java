/*
 * Shrinks the single child of a window's content frame so that it ends at the bottom of the
 * visible display area, which moves up when a soft keyboard covers part of the window. Each static
 * entry point builds an instance that registers a pre-draw listener on that child. On every draw
 * pass the listener compares the visible bottom with the last one seen and, only when it changed,
 * rewrites the child's layout height and requests a new layout. The instance is kept reachable
 * only through the listener it registers.
 */
package com.sylalio.kdw.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    /**
     * First child of the android.R.id.content frame; its layout params are cast to
     * FrameLayout.LayoutParams, so the child must sit directly in that FrameLayout.
     */
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Starts at 0, so the first pre-draw with a nonzero visible bottom always runs an adjustment.
     */
    private int lastVisibleBottom;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    public static  void assistDialog(Dialog dialog) {
        new SoftKeyboardResizer(dialog);
    }

    private SoftKeyboardResizer(Activity activity) {
        // The activity's content view must already be set, because the child at index 0 is used
        // straight away.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustHeight();
                // Returning true lets this draw go ahead; the changed height applies on the layout
                // pass that requestLayout schedules.
                return true;
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private SoftKeyboardResizer(Dialog dialog) {
        // Same setup as the activity constructor, but the content frame is found through the
        // dialog, so its content must be set before this runs.
        FrameLayout content = (FrameLayout) dialog.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustHeight();
                return true;
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Example with a root height of 1920: visible bottom 1200 gives diff 720, which is more than
     * 480, so the height becomes 1200; a later bottom of 1920 gives diff 0 and restores 1920. A
     * small gap such as diff 100 also restores the full height.
     */
    private void adjustHeight() {
        int currentVisibleBottom = getVisibleBottom();
        // Skipping unchanged values keeps requestLayout from being called on every draw pass.
        if (currentVisibleBottom != lastVisibleBottom) {
            int frameHeight = contentView.getRootView().getHeight();
            int diff = frameHeight - currentVisibleBottom;
            if (diff > frameHeight / 4) {
                // keyboard probably just became visible
                contentLayoutParams.height = frameHeight - diff;
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = frameHeight;
            }
            // The height was changed in place on the existing params object, so a new layout must
            // be requested for it to take effect.
            contentView.requestLayout();
            lastVisibleBottom = currentVisibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        // Fills the rect with the part of the window not covered by system decorations such as the
        // keyboard; only its bottom edge is used.
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
