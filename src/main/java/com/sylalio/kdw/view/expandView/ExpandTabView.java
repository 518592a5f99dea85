/*
 * Horizontal tab bar in which setData inflates one CheckBox button for each ExpandItemView panel.
 * A checked button shows its panel in a screen-sized PopupWindow dropped just below the bar.
 * selectedBox and selectedIndex track the open tab; refreshPopup builds the popup on the first
 * click and then shows or hides panels by visibility. When a panel reports a choice, onSelect
 * closes the popup, retitles the tab and passes every panel's text and value to the
 * OnItemSelectListener. The back key or a tap on the popup background closes the popup, and on
 * detach each CityExpandView panel releases its cursors.
 */
package com.sylalio.kdw.view.expandView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.component.ViewIdGenerator;

import java.util.ArrayList;

public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener, ExpandItemView.OnSelectListener {

    private OnButtonClickListener buttonClickListener;
    private OnItemSelectListener itemSelectListener;

    private CheckBox selectedBox;
    private PopupWindow popupWindow;
    private Context context;
    private int selectedIndex;
    private int screenHeight;
    private int screenWidth;
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<ExpandItemView> tabViews = new ArrayList<>();
    private ArrayList<String> tabTexts = new ArrayList<>();
    RelativeLayout popupLayout;

    private void initView(Context context) {
        this.context = context;

        screenHeight = ApplicationController.getInstance().getScreenHeight();
        screenWidth = ApplicationController.getInstance().getScreenWidth();

        setOrientation(HORIZONTAL);
        // The bar is made focusable and takes focus so that its key listener receives the back
        // key.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The back press is consumed only when it actually closed an open popup;
                        // otherwise it passes on.
                        if (dismissPopup()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDismiss() {
        // The listener is removed after the first dismissal, so later dismissals do not call back
        // here.
        popupWindow.setOnDismissListener(null);
    }

    public interface OnButtonClickListener {
        public void onTabClick(int position);
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public interface OnItemSelectListener {
        public void onItemSelect(ArrayList<String> showTextList, ArrayList<String> selectValueList);
    }

    public void setOnOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each CheckBox's parent is the button layout inflated in setData, so both are enabled or
        // disabled together.
        for (CheckBox box : checkBoxes) {
            ((LinearLayout) box.getParent()).setEnabled(enabled);
            box.setEnabled(enabled);
        }
    }

    public ExpandTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpandTabView(Context context) {
        super(context);
        initView(context);
    }

    public void setTabText(String Text, int position) {
        // Positions past the last button are ignored.
        if (position < checkBoxes.size()) {
            checkBoxes.get(position).setText(Text);
        }
    }

    public String getTabText(int position) {
        if (position < checkBoxes.size()) {
            if (checkBoxes.get(position).getText() != null) {
                return checkBoxes.get(position).getText().toString();
            }
        }
        return "";
    }

    public void setData(ArrayList<String> strings, ArrayList<ExpandItemView> views) {
        if (context != null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            tabViews = views;
            // With no titles given, each panel's current selectShowText becomes its tab title;
            // getTexts reads tabViews, which was assigned just above.
            if (strings == null) {
                tabTexts = getTexts();
            } else {
                tabTexts = strings;
            }

            for (int i = 0; i < views.size(); i++) {
                tabViews.get(i).setOnSelectListener(this);
                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.expand_tab_button,
                        ExpandTabView.this, false);
                final CheckBox toggle = (CheckBox) linearLayout.findViewById(R.id.toggle);
                ExpandTabView.this.addView(linearLayout);
                //   add divider to View
                TextView divider = new TextView(context);
                divider.setBackgroundResource(R.color.app_gray);
                // Dividers go only between buttons, so 3 tabs get 2 dividers.
                if (i < views.size() - 1) {
                    addView(divider, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
                }
                // The tag holds the tab index that the click handler reads into selectedIndex.
                toggle.setTag(i);
                toggle.setId(ViewIdGenerator.generateViewId());
                toggle.setText(tabTexts.get(i));

                toggle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        // The CheckBox has already toggled itself by the time this runs. Switching
                        // tabs unchecks the previous button and hides its panel before the new one
                        // is shown.
                        if (selectedBox != null && selectedBox != checkBox) {
                            selectedBox.setChecked(false);
                            tabViews.get(selectedIndex).setVisibility(View.GONE);
                        }
                        selectedBox = checkBox;
                        selectedIndex = (Integer) selectedBox.getTag();
                        refreshPopup();
                        // The tab click is reported only when the click opened the tab.
                        if (buttonClickListener != null && checkBox.isChecked()) {
                            buttonClickListener.onTabClick(selectedIndex);
                        }
                    }
                });

                linearLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps on the button's container are forwarded so the whole area toggles
                        // the CheckBox.
                        toggle.performClick();
                    }
                });
                checkBoxes.add(toggle);
            }
        }
    }

    private void refreshPopup() {
        // Built on the first tab click, once layout has run, so getBottom gives a real value.
        if (this.popupWindow == null) {
            popupLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupLayout.setLayoutParams(layoutParams);
            popupLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_background));

            for (int i = 0; i < tabViews.size(); i++) {
                // Every panel starts hidden; only the panel for selectedIndex is ever made
                // visible.
                tabViews.get(i).setVisibility(GONE);
                popupLayout.addView(tabViews.get(i));
            }

            // Allows 70% of the space below the bar, for example a 1920 px screen with the bar's
            // bottom at 300 gives 1134 px; getBottom is measured relative to this view's parent.
            int maxHeight = (int) ((screenHeight - getBottom()) * 0.7);

            for (int i = 0; i < tabViews.size(); i++) {
                ExpandItemView v = tabViews.get(i);
                // Panels are only ever shrunk, never enlarged. Their layout params exist because
                // addView above attached them to popupLayout.
                if (v.getShowHeight() > maxHeight) {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = maxHeight;
                    v.setLayoutParams(lp);
                }
            }

            // Tapping the dimmed background closes the popup and unchecks the tab.
            popupLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissPopup();
                }

            });
            popupWindow = new PopupWindow(popupLayout, screenWidth, screenHeight);
            popupWindow.setAnimationStyle(R.style.popup_null);
            // The popup does not take focus, so the back key still reaches this bar's key
            // listener.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(this);
        }
        // When the popup is already open, the newly chosen panel is simply made visible; the
        // previous one was hidden in the click handler.
        if (selectedBox.isChecked()) {
            if (!popupWindow.isShowing()) {
                tabViews.get(selectedIndex).setVisibility(VISIBLE);
                popupWindow.showAsDropDown(this, 0, 1);
            } else {
                tabViews.get(selectedIndex).setVisibility(VISIBLE);
            }
        } else {

            // Unchecking the open tab hides its panel and closes the popup.
            if (popupWindow.isShowing()) {
                tabViews.get(selectedIndex).setVisibility(GONE);
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Returns true only when an open popup was closed; the back-key handler relies on this.
     */
    public boolean dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (selectedBox != null) {
                    // Unchecking here means the next click on the same tab opens the popup again.
                    selectedBox.setChecked(false);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelect(ExpandItemView expandItemView, int viewPosition, String showText, String selectValue) {
        dismissPopup();
        if (tabTexts.size() > 0) {
            // A panel at position 0 gets back its original title; for example choosing the first
            // option of a ListExpandView restores the title given in setData.
            if (expandItemView.getSelectPosition() == 0) {
                this.setTabText(tabTexts.get(viewPosition), viewPosition);
            } else {
                this.setTabText(showText, viewPosition);
            }
        } else {
            this.setTabText(showText, viewPosition);
        }

        if (itemSelectListener != null) {
            ArrayList<String> tempSelectShowTextList = new ArrayList<>();
            ArrayList<String> tempSelectValueList = new ArrayList<>();
            // Both lists follow tab order, one entry per panel.
            for (ExpandItemView v : tabViews) {
                tempSelectShowTextList.add(v.getSelectShowText());
                tempSelectValueList.add(v.getSelectValue());
            }
            itemSelectListener.onItemSelect(tempSelectShowTextList, tempSelectValueList);
        }
    }

    public ArrayList<String> getValues() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (ExpandItemView v : tabViews) {
            arrayList.add(v.getSelectValue());
        }
        return arrayList;
    }

    public ArrayList<String> getTexts() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (ExpandItemView v : tabViews) {
            arrayList.add(v.getSelectShowText());
        }
        return arrayList;
    }

    //   release cursor if have
    @Override
    protected void onDetachedFromWindow() {
        // CityExpandView panels hold an open database and cursors, so they are released before the
        // bar leaves the window.
        for (ExpandItemView v : tabViews) {
            if (v instanceof CityExpandView) {
                ((CityExpandView) v).releaseCursors();
            }
        }

        super.onDetachedFromWindow();
    }
}
