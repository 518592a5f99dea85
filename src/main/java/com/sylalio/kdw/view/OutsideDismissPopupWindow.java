/*
 * Focusable popup with a transparent background that closes itself when the user touches outside
 * it.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class OutsideDismissPopupWindow extends PopupWindow {

	protected Context context;
	protected View anchor;

	public OutsideDismissPopupWindow(int width, int height, View anchor) {
		super(anchor, width, height, true);
		this.anchor = anchor;
		this.context = this.anchor.getContext();
		setupWindow();
	}

	private void setupWindow() {
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果是点到窗口外面，就关闭它
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// The outside touch is consumed after closing; other events return false so
					// the popup still handles them, and ACTION_UP is also reported as a click.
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
