/*
 * Feeds the six fixed home-screen grid cells. Each position takes a drawable from icons and a
 * string resource from titles at the same index, and recycled cells reuse their looked-up views
 * through a holder stored in the view tag. It also keeps an enabled flag that has a getter and
 * setter but is not used in building the cells.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;

/**
 * 首页 九宫格包装类
 */
public class IndexTabAdapter extends BaseAdapter {
    private Context context;
    private boolean enabled = false;

    /**
     * icons and titles are parallel arrays. getCount uses icons.length while getView also indexes
     * titles, so both must keep the same length and order.
     */
    private Integer[] icons = {
            R.drawable.index_1,
            R.drawable.index_2,
            R.drawable.index_3,
            R.drawable.index_4,
            R.drawable.index_5,
            R.drawable.index_6
    };

    private Integer[] titles = {
            R.string.main_tab_index_gv_1,
            R.string.main_tab_index_gv_2,
            R.string.main_tab_index_gv_3,
            R.string.main_tab_index_gv_4,
            R.string.main_tab_index_gv_5,
            R.string.main_tab_index_gv_6
    };


    public IndexTabAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // The item returned is the drawable resource id for that cell, boxed as an Integer.
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated and its two views are looked up once. A recycled cell gets them
        // back from its tag, so only the image and text are rebound for each position.
        IndexTabViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new IndexTabViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_tab_index_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IndexTabViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(icons[position]);
        viewHolder.label.setText(context.getString(titles[position]));
        return convertView;
    }

    /**
     * This no-argument isEnabled is an overload, not the BaseAdapter isEnabled(int) override. It
     * does not affect whether grid cells can be clicked, and simply returns the stored flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static class IndexTabViewHolder {
        ImageView icon;
        TextView label;
    }
}
