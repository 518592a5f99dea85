/*
 * Shows a single-choice list dialog in which rows whose positions are in selectedPositions show an
 * EditText hinted with the item text, while other rows show the item as a checkbox label. Tapping
 * a row or its text field sets selectedIndex and rebinds the list, so only that row is checked.
 * Text typed into input rows is kept per position in inputTexts, so it survives view recycling.
 * Submit hands the listener the chosen item, its stored text and whether it was an input row. The
 * chained setters must run before onCreateDialog, and getView and the submit handler read
 * selectedPositions with no null check, so setSelectedPositions is required.
 */
package com.sylalio.kdw.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RadioDialogFragment extends BaseDialogFragment {
    /**
     * -1 means nothing is chosen yet, and submit only shows a toast while it stays -1; it changes
     * only through a row click or a touch on a row's text field.
     */
    private int selectedIndex = -1;
    private ArrayList<Object> items;
    /**
     * Positions whose rows take free text; also decides the selected flag passed to
     * onPositiveClick.
     */
    private ArrayList<Integer> selectedPositions;
    private SelectionListener listener;
    private DialogInterface.OnCancelListener cancelListener;


    private ListView listView;
    private TextView titleView;

    private String title;
    /**
     * Keyed by adapter position and written by ItemTextWatcher.afterTextChanged; getView reads it
     * back because a recycled row view keeps no text of its own.
     */
    private HashMap<Integer, String> inputTexts = new HashMap<>();
    private Button submit, cancel;

    private BaseAdapter adapter;

    public RadioDialogFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built here with its own layout, so this fragment has no onCreateView
        // content.
        Dialog builder = new Dialog(getActivity(), R.style.dialog_transparent);
        builder.setContentView(R.layout.dialog_radio_list);
        listView = (ListView) builder.findViewById(R.id.list);
        titleView = (TextView) builder.findViewById(R.id.title);

        submit = (Button) builder.findViewById(R.id.btn_ok);
        cancel = (Button) builder.findViewById(R.id.btn_cancel);

        builder.setCanceledOnTouchOutside(true);
        Window window = builder.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Attributes are read after setLayout, so the width set below replaces MATCH_PARENT: a
        // 1080 px wide screen gives a 864 px dialog.
        WindowManager.LayoutParams w = window.getAttributes();

        //手动设置不确定宽度的dialog 的宽度。
        w.width =
                (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
        window.setAttributes(w);


        // With no items set, an empty list keeps the adapter count at zero instead of failing in
        // getCount.
        if (items == null) {
            items = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // An adapter from setAdapter replaces OptionAdapter, and with it the input rows and row
        // selection that OptionAdapter provides.
        if (adapter != null) {
            listView.setAdapter(adapter);
        } else {
            adapter = new OptionAdapter();
            listView.setAdapter(adapter);
        }


        // Posted so the list has been laid out and getWidth is no longer zero when limitListHeight
        // measures the rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                limitListHeight(listView);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    Toast.makeText(getContext(), "请选择选项", Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        // True when the chosen position is one of the input rows; the Integer in
                        // the list is unboxed before comparing with the int.
                        boolean hasSubmit = false;
                        for (Integer selectedPosition : selectedPositions) {
                            if (selectedPosition == selectedIndex) {
                                hasSubmit = true;
                                break;
                            }
                        }
                        // The stored text is null if nothing was typed for that position; the
                        // dialog is not dismissed here, so the listener must do it.
                        listener.onPositiveClick(RadioDialogFragment.this, items.get(selectedIndex),
                                inputTexts.get(selectedIndex), hasSubmit);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The cancel button only notifies and does not dismiss by itself.
                    listener.onNegativeClick(RadioDialogFragment.this);
                }
            }
        });

        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on a touch outside or the back key, since canceling on outside touch is enabled.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    /**
     * Like the other setters, this only takes effect if called before onCreateDialog reads the
     * field.
     */
    public RadioDialogFragment setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RadioDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }


    public RadioDialogFragment setItems(ArrayList<Object> items) {
        this.items = items;
        return this;
    }

    public RadioDialogFragment setSelectionListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public RadioDialogFragment setSelectedPositions(Integer[] selectedPositions) {
        // Copied into a mutable list; the adapter then checks membership with contains, which
        // compares boxed Integers by value.
        this.selectedPositions = new ArrayList<>(Arrays.asList(selectedPositions));

        return this;
    }

    public RadioDialogFragment setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * selected in onPositiveClick is true only when the chosen position is one of the input
     * positions.
     */
    public interface SelectionListener {

        void onPositiveClick(RadioDialogFragment dialog, Object items, String inputText, boolean selected);

        void onNegativeClick(RadioDialogFragment dialog);
    }


    /**
     * Cleans the typed text and saves it under the position the holder is bound to at that moment.
     */
    class ItemTextWatcher implements TextWatcher {
        private ItemViewHolder holder;

        public ItemTextWatcher(ItemViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Drops supplementary characters and all whitespace, so "a b" becomes "ab"; the
            // setText re-enters this watcher, but the cleaned text then matches and the recursion
            // stops.
            String content = removeSurrogates(s.toString()).replaceAll("\\s", "");
            if (!content.equals(s.toString())) {
                holder.editText.setText(content);
                holder.editText.setSelection(start);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // getView updates holder.position on every bind, so the text lands under the row
            // currently shown and not the row the view was first made for.
            int position = holder.position;


            inputTexts.put(position, holder.editText.getText().toString());

            // Keeps the cursor at the end after every change, including when getView restores
            // stored text.
            holder.editText.setSelection(holder.editText.length());
        }
    }

    static class ItemViewHolder {
        CheckBox checkBox;
        EditText editText;
        LinearLayout parentLayout;
        int position;
    }


    /**
     * Binds rows from items, drawing input rows as an empty-label checkbox plus a hinted EditText.
     */
    public class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;

            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_radio_list_item, parent, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.text);
                holder.parentLayout=(LinearLayout)convertView.findViewById(R.id.parent);
                holder.editText = (EditText) convertView.findViewById(R.id.et_text);
                // Added once per inflated view; the watcher stays valid on reuse because it reads
                // holder.position.
                holder.editText.addTextChangedListener(new ItemTextWatcher(holder));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Must be set before the setText calls below, since they fire the watcher, which
            // writes to inputTexts under holder.position.
            holder.position = position;
            boolean hasInput = selectedPositions.contains(position);
            holder.editText.setVisibility(hasInput ? View.VISIBLE : View.GONE);
            if (hasInput) {
                holder.checkBox.setText("");
                holder.editText.setHint(items.get(position).toString());
                if (inputTexts.get(position) != null) {
                    holder.editText.setText(inputTexts.get(position));
                }
            } else {
                holder.checkBox.setText(items.get(position).toString());
            }

            // For the chosen row the keyboard is shown after 100 ms if it is an input row and
            // hidden otherwise; the delay gives the rebinding row time to settle before it takes
            // focus.
            if (selectedIndex == position) {
                holder.checkBox.setChecked(true);
                // 延时显示或隐藏软键盘
                if (hasInput) {
                    holder.editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.editText.requestFocus();
                            final InputMethodManager imm = (InputMethodManager) holder.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(holder.editText, 0);
                        }
                    }, 100);
                } else {
                    holder.editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.editText.requestFocus();
                            final InputMethodManager imm = (InputMethodManager) holder.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(holder.editText.getWindowToken(), 0);
                        }
                    }, 100);
                }
            } else {
                holder.checkBox.setChecked(false);
                // This setText also fires the watcher, so a row's stored text becomes empty once
                // another row is chosen.
                holder.editText.setText("");
            }

            // Set again on every bind because each listener captures the final position of that
            // bind.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        // Rebinds every visible row so the previously checked row is unchecked.
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                    // Returns false so the EditText still handles the touch itself, taking focus
                    // and placing the cursor.
                    return false;
                }
            });

            return convertView;
        }
    }

    /**
     * Sums the measured height of every row plus dividers and caps the list at 60% of screen
     * height. Example: 3 rows of 150 px with 2 px dividers give 454 px; on a 1920 px screen the
     * cap is 1152, so the height stays as laid out. A height spec of 0 is UNSPECIFIED, so each row
     * takes its natural height.
     */
    public void limitListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int mRealWidth = listView.getWidth();
            int totalHeight = 0;
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mRealWidth, View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // A null convertView makes the adapter inflate fresh rows used only for measuring,
                // never shown.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(widthMeasureSpec, 0);
                int h = listItem.getMeasuredHeight();
                totalHeight += h;
            }
            // n rows have n - 1 dividers.
            totalHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            int mMaxHeight =
                    (int) (ApplicationController.getInstance().getScreenHeight() * 0.6);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (totalHeight > mMaxHeight) {
                params.height = mMaxHeight;
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * The Java regex reads each escaped pair as one code point, so this removes every character
     * above U+FFFF, such as many emoji, plus any lone surrogate; null or empty input is returned
     * as is.
     */
    public String removeSurrogates(String input) {
        if (!TextUtils.isEmpty(input)) { //只在输入不为空时进行处理
            return input.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", "");
        } else {
            return input;
        }
    }

    /**
     * Needs the dialog to be showing, because getDialog is used without a check, and it acts only
     * when an input method is active and a view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getDialog().getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getDialog().getWindow().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
