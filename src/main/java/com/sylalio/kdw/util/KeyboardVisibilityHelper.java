/*
 * Reports soft-keyboard changes by checking the activity's decor view on each global layout. The
 * keyboard height is taken as the view height minus the visible display frame height, and the
 * listener is called only when that height differs from the last layout.
 */
package com.sylalio.kdw.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityHelper {
    public interface KeyboardListener {
        void onKeyboardStateChanged(int keyboardHeightInPx, boolean visible);
    }

    public static void addKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always notifies, even when the keyboard height is
            // 0.
            int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int realHeight = decorView.getHeight();
                int keyboardHeight = realHeight - visibleHeight;
                if (previousHeight != keyboardHeight) {
                    // 可见区域不超过80%时视为键盘已弹出
                    boolean keyboardVisible = !((double) visibleHeight / realHeight > 0.8);
                    listener.onKeyboardStateChanged(keyboardHeight, keyboardVisible);
                }
                previousHeight = keyboardHeight;
            }
        });
    }
}
