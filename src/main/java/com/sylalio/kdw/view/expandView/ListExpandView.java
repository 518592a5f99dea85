/*
 * Single-column option panel. setAdapter takes strings of the form "text^value" and makes the
 * first one the default selection. ItemAdapter draws each row with
 * CommonUtils.setTextAndTagFromOption and marks the row at selectPosition with red text and a
 * check icon. Clicking another row stores its position, label text and tag as the selection. It
 * then passes the tag as an integer to the OnItemClickListener and calls notifySelect so that
 * ExpandTabView can update its tab.
 */
package com.sylalio.kdw.view.expandView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;

public class ListExpandView extends ExpandItemView {

    private ListView listView;
    private ArrayList<String> optionsList;
    private OnItemClickListener itemClickListener;

    public ListExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ListExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListExpandView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Scrolls the selected row into view each time the panel is shown.
        listView.setSelection(selectPosition);
    }

    public void setAdapter(ArrayList<String> optionsList) {
        this.optionsList = optionsList;
        listView.setAdapter(new ItemAdapter());
        // default selected first option
        if (optionsList.size() > 0) {
            // "^" is escaped because split takes a regex. "Price^3" gives the text "Price" and the
            // value "3", while "All" gives the value "".
            String[] sArr = this.optionsList.get(0).split("\\^");
            selectShowText = sArr[0];
            selectValue = sArr.length == 2 ? sArr[1] : "";
        }
    }

    @Override
    public int getShowHeight() {
        // Height is rows times the item height plus dividers between them: 5 rows of 48 px with 1
        // px dividers give 244. With no adapter it returns -1, so the popup never shrinks the
        // panel.
        int height = (listView.getAdapter() != null) ? listView.getAdapter().getCount() * getContext().getResources()
                .getDimensionPixelSize(R.dimen.expand_tab_view_item_height)
                + listView.getDividerHeight() * (listView.getCount() - 1)
                : -1;
        return height;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the ListView's layout params come from this view; it is
        // then added as the only child.
        listView = (ListView) inflater.inflate(R.layout.expand_tab_list, ListExpandView.this, false);
        addView(listView);
    }

    public OnItemClickListener getOnListItemClickListener() {
        return itemClickListener;
    }

    public void setOnListItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick2(String text, int id);
    }

    private static class ItemViewHolder {
        TextView label;
        ImageView icon;
        int position;
    }

    class ItemAdapter extends BaseAdapter implements OnClickListener {

        public ItemAdapter() {

        }

        @Override
        public int getCount() {
            return optionsList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemViewHolder holder = null;
            // A recycled row reuses its holder; only a new row is inflated.
            if (view == null) {
                holder = new ItemViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.expand_tab_choose_item, parent, false);
                holder.label = (TextView) view.findViewById(R.id.tv_text);
                holder.icon = (ImageView) view.findViewById(R.id.iv_select);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            if (position == selectPosition) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_red));
                // The selected row is disabled and has no listener, so picking it again does
                // nothing.
                view.setOnClickListener(null);
                view.setEnabled(false);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_gray));
                view.setOnClickListener(this);
                view.setEnabled(true);
            }
            // Saves the row index so onClick can set selectPosition.
            holder.position = position;

            CommonUtils.setTextAndTagFromOption(holder.label, optionsList.get(position));
            return view;
        }

        @Override
        public void onClick(View view) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            selectPosition = holder.position;
            selectShowText = holder.label.getText().toString();
            // The tag comes from setTextAndTagFromOption. If its text is not a whole number,
            // Integer.valueOf below throws NumberFormatException.
            selectValue = holder.label.getTag().toString();
            if (itemClickListener != null) {
                itemClickListener.onItemClick2(selectShowText, Integer.valueOf(holder.label.getTag().toString()));
            }
            notifySelect();
        }
    }
}
