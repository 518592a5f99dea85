package com.sylalio.kdw.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that works like a RadioGroup for the checkable buttons inside it at any depth:
 * checking one unchecks the others and tells the listener.
 */
public class RadioLinearLayoutGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioLinearLayoutGroup group, @IdRes int checkedId);
    }

    private final List<CompoundButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    /**
     * Set while check() changes the buttons, so their own callbacks are ignored.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!updating && isChecked) {
                check(button.getId());
            }
        }
    };

    public RadioLinearLayoutGroup(Context context) {
        super(context);
    }

    public RadioLinearLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectButtons(this);
    }

    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) child;
                button.setOnCheckedChangeListener(buttonListener);
                buttons.add(button);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Checks the button with this id, unchecks the others and calls the listener, also when that
     * button was already checked.
     */
    public void check(@IdRes int id) {
        updating = true;
        for (CompoundButton button : buttons) {
            button.setChecked(button.getId() == id);
        }
        updating = false;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
