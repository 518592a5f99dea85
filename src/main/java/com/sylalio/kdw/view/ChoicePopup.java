/*
 * Shows a single-choice list of option strings in a popup whose content view is the view passed to
 * the constructor. The constructor sets up the window, binds OptionAdapter to the list inside that
 * view and caps the list height. The popup and the adapter share selectedPosition: selectByValue
 * or a row click sets it, and getView uses it to mark the chosen row. A row click sends the row's
 * key, text and position to the listener, then dismisses the popup.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;

public class ChoicePopup extends PopupWindow {
    protected Context context;
    protected View anchorView;
    protected String[] items;
    private OnOptionSelectListener listener;

    private ListView listView;

    /**
     * Index of the highlighted row. It starts at 0, so the first item shows as chosen until
     * selectByValue or a click changes it.
     */
    private int selectedPosition;

    /**
     * The given view becomes the popup content, so R.id.bg and R.id.list_item are looked up inside
     * it. The context must be set before initList, because measuring the rows inflates them with
     * it.
     */
    public ChoicePopup(int width, int height, String[] items, View anchorView) {
        super(anchorView, width, height, true);
        this.anchorView = anchorView;
        this.items = items;

        this.context = anchorView.getContext();
        setupPopup();
        initList();
    }

    private void setupPopup() {
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        setAnimationStyle(R.style.popup_null);
        setFocusable(false);
        setOutsideTouchable(false);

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

    public void initList() {
        // Tapping the background area of the content closes the popup.
        anchorView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) anchorView.findViewById(R.id.list_item);

        listView.setAdapter(new OptionAdapter());

        adjustListHeight(listView);
    }

    public void setOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(int key, String value, int position);
    }

    class OptionAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, parent, false);
                holder = new OptionViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            holder.position = position;

            CommonUtils.setTextAndTagFromOption(holder.textView, items[position]);

            // Both branches set the enabled state, colour and check visibility, because a recycled
            // row may carry the other state.
            if (selectedPosition == position) {
                holder.textView.setEnabled(false);
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_red));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setEnabled(true);
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal_black));
                holder.checkView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The key is the text view's tag read as an integer, or -1 when the tag is empty. The
            // listener runs before dismiss.
            OptionViewHolder holder = ((OptionViewHolder) v.getTag());
            selectedPosition = holder.position;
            if (listener != null) {
                listener.onOptionSelected(TextUtils.isEmpty((CharSequence) holder.textView.getTag()) ? -1 : Integer.valueOf(holder.textView.getTag().toString()), holder.textView.getText().toString(), holder.position);
            }
            dismiss();
        }
    }

    /**
     * Measures every row unconstrained through the adapter and adds one divider between each pair,
     * then caps the list at 60% of the screen height. Example: 10 rows of 100 px with 1 px
     * dividers give 1000 + 9 = 1009 px; a 1600 px screen caps this at 960, so the height becomes
     * 960. Below the cap the list keeps its existing layout height.
     */
    public void adjustListHeight(ListView listView) {
        OptionAdapter adapter = (OptionAdapter) listView.getAdapter();
        if (adapter != null) {
            int divideHeight = listView.getDividerHeight();
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
                if (i != adapter.getCount() - 1) {
                    totalHeight += divideHeight;
                }
            }
            // 列表的最大高度
            int maxListHeight = (int) (ApplicationController.getInstance().getScreenHeight() * 0.6);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (totalHeight > maxListHeight) {
                params.height = maxListHeight;
            }
            listView.setLayoutParams(params);
        }
    }


    /**
     * Items are split on the caret, and a match needs exactly two parts. The last item whose
     * second part equals the code wins. The code "-1" or null items leaves the selection
     * unchanged. The adapter is not notified, so the mark shows when rows are next built.
     */
    public void selectByValue(String code) {
        if (items != null) {
            if (!"-1".equals(code)) {
                for (int i = 0; i < items.length; i++) {
                    String[] parts = items[i].split("\\^");
                    if (parts.length == 2 && parts[1].equals(code)) {
                        selectedPosition = i;
                    }
                }
            }
        }
    }

    /**
     * Returns whether the popup was showing, and dismisses it in that case.
     */
    public boolean dismissIfShowing() {
        if (this.isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    static class OptionViewHolder {
        TextView textView;
        ImageView checkView;
        int position;
    }
}
