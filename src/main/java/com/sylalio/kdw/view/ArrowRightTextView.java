/*
 * Shows a right-pointing arrow as the right compound drawable while the view is enabled, and
 * removes it while the view is disabled. Every constructor chains to the three-argument one, which
 * picks and sizes the arrow once. The arrow is kept in a field so it can be put back after being
 * cleared. The setEnabled override passes the state to setArrowRightIconVisible, which keeps the
 * arrow in step with the enabled flag.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

/**
 * 自定义TextView，右侧有箭头方向向右的图标
 */
public class ArrowRightTextView extends TextView {
    /**
     * Kept even while hidden, because clearing the right drawable leaves no other reference to
     * restore it from.
     */
    private Drawable arrowIcon;
    private int iconPadding = 8;    // 图标与文字的间距dp

    public ArrowRightTextView(Context context) {
        this(context, null);
    }

    public ArrowRightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ArrowRightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArrowIcon();
    }

    private void initArrowIcon() {    // 获取图标
        // Index 2 is the right slot of the left, top, right, bottom array, so a right drawable
        // declared in XML wins over the default arrow.
        arrowIcon = this.getCompoundDrawables()[2]; // 获取右端的图标
        if (arrowIcon == null) {
            arrowIcon = getResources().getDrawable(R.drawable.arrow_right);
        }
        // 设置图标大小
        arrowIcon.setBounds(0, 0, arrowIcon.getIntrinsicWidth(), arrowIcon.getIntrinsicHeight());
        setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), iconPadding));
        // The override of setEnabled ties the arrow to the enabled state, so this call is what
        // first shows the arrow (or hides it on a view declared disabled).
        setEnabled(isEnabled());
    }

    /**
     * 设置图标可见性
     */
    protected void setArrowRightIconVisible(boolean visible) {
        // The other three slots are read back and passed through unchanged, so only the right
        // drawable changes; setCompoundDrawables relies on the bounds set in initArrowIcon.
        Drawable rightIcon = visible ? arrowIcon : null;
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1], rightIcon,
                this.getCompoundDrawables()[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The arrow changes before the state is stored, even when the state is unchanged.
        setArrowRightIconVisible(enabled);
        super.setEnabled(enabled);
    }
}
