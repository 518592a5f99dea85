/*
 * Lists image folders in a popup whose content view is the passed view; each row shows the
 * folder's cover image, name and image count. The constructor sets up touch handling and binds
 * DirAdapter to R.id.id_list_dir. Only after that does it attach the item click handler, which
 * needs the list. The popup and DirAdapter share selectedIndex: clicks and setSelectedIndex update
 * it, and getView shows the check mark on the matching row.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.ImageFloder;

import java.util.List;

public class ImageFolderPopup extends PopupWindow {
    /**
     * Defaults to 0, so the first folder is marked until another index is set.
     */
    private int selectedIndex = 0;
    protected Context context;
    protected View anchorView;
    protected List<ImageFloder> folders;
    private OnDirSelectListener listener;


    private ListView listView;

    public ImageFolderPopup(int width, int height, List<ImageFloder> folders, View anchorView) {
        super(anchorView, width, height, true);
        this.anchorView = anchorView;
        this.folders = folders;

        this.context = anchorView.getContext();
        setupPopup();
        initList();

        setItemClickListener();
    }

    /**
     * Outside touches dismiss the popup and are consumed. ACTION_UP runs performClick but returns
     * false, so the list still receives the touch.
     */
    private void setupPopup() {
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);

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
        listView = (ListView) anchorView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new DirAdapter());
    }

    public void setDirSelectListener(OnDirSelectListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener() {
        // The selection is recorded only when a listener is set, and the popup stays open. The
        // adapter is not notified, so the check mark moves when rows are next built.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    selectedIndex = position;
                    listener.onDirSelected(folders.get(position));
                }
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the index; rows already on screen keep their marks until they are rebuilt.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnDirSelectListener {
        public void onDirSelected(ImageFloder folder);
    }

    static class DirViewHolder {
        TextView countView;
        TextView nameView;
        ImageView imageView;
        ImageView checkView;
    }

    class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through DirViewHolder, so text, cover and check visibility are set
         * again on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_select_img_dir_item, parent, false);
                holder = new DirViewHolder();

                holder.checkView = (ImageView) convertView.findViewById(R.id.id_chose);
                holder.imageView = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.countView = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                convertView.setTag(holder);
            } else {
                holder = (DirViewHolder) convertView.getTag();
            }
            // The count is shown as the number followed by a fixed suffix character.
            holder.countView.setText(folders.get(position).getCount() + "张");
            holder.nameView.setText(folders.get(position).getName());

            // Glide loads the folder's first image path, center-cropped, into the row's image
            // view. The check mark shows only on the row at selectedIndex.
            Glide.with(context).load(folders.get(position).getFirstImagePath()).centerCrop().into(holder.imageView);
            if (selectedIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
