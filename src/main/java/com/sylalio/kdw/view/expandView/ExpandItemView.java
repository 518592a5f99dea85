/*
 * Base class for the panels shown in ExpandTabView's popup. It holds the panel's tab index, its
 * selected position, and the selected display text and value. Subclasses set selectShowText and
 * selectValue first, then call notifySelect to report them to the OnSelectListener. Subclasses
 * also supply getShowHeight, which the popup uses for sizing. All four fields are saved in a
 * Bundle that wraps the LinearLayout state.
 */
package com.sylalio.kdw.view.expandView;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ExpandItemView extends LinearLayout {

    /**
     * Sent as the position argument of onSelect, where ExpandTabView uses it to choose which tab
     * button to retitle.
     */
    protected int viewPosition;
    /**
     * A value of 0 tells ExpandTabView that the default option is chosen; ListExpandView also uses
     * it as the highlighted row.
     */
    protected int selectPosition;
    protected String selectValue = "";
    protected String selectShowText = "";
    protected OnSelectListener selectListener;
    private final static String STATE_INSTANCE_KEY = "state_instance";

    public ExpandItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandItemView(Context context) {
        super(context);
    }

    /**
     * Desired panel height in pixels; ExpandTabView lowers a panel's layout height when this
     * exceeds the space it allows.
     */
    public abstract int getShowHeight();

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public String getSelectShowText() {
        return selectShowText;
    }

    public void setOnSelectListener(OnSelectListener l) {
        selectListener = l;
    }

    /**
     * Without a listener this does nothing, and the selection stays only in the fields.
     */
    protected void notifySelect() {
        if (selectListener != null) {
            selectListener.onSelect(this, viewPosition, selectShowText, selectValue);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The LinearLayout state is nested under this key so a subclass can wrap this Bundle
        // inside its own.
        bundle.putParcelable(STATE_INSTANCE_KEY, super.onSaveInstanceState());
        bundle.putInt("viewPosition", viewPosition);
        bundle.putInt("selectPosition", selectPosition);
        bundle.putString("selectValue", selectValue);
        bundle.putString("selectShowText", selectShowText);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE_KEY));
            viewPosition = bundle.getInt("viewPosition");
            selectPosition = bundle.getInt("selectPosition");
            // getString returns null when the key is absent, so both strings may become null after
            // a restore.
            selectValue = bundle.getString("selectValue");
            selectShowText = bundle.getString("selectShowText");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public interface OnSelectListener {
        public void onSelect(ExpandItemView v, int position, String Text, String selectVal);
    }
}
