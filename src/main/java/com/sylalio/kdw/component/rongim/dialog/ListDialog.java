/*
 * Builds and shows a centered list dialog with the transparent dialog style. A Builder collects an
 * optional title, a string array and an item click listener. Its create() inflates the dialog
 * layout, sizes the window to 80% of the screen width and binds the list through the inner
 * DialogListAdapter. The adapter reads the Builder's items field directly rather than a copy.
 * show() is create() followed by Dialog.show(), so setters must be called before either one to
 * take effect.
 */
package com.sylalio.kdw.component.rongim.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;

public class ListDialog extends Dialog {

    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, int styleId) {
        super(context, styleId);
    }

    protected ListDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Setters return the same Builder so calls can be chained. Each create() call makes a new
     * dialog and rebinds the listView and titleView fields to that dialog's views.
     */
    public static class Builder {
        private Context context;
        private String title;
        private ListView listView;
        private TextView titleView;
        private String[] items;
        private android.widget.AdapterView.OnItemClickListener itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a click listener for the list items; the dialog is dismissed after each click
         */
        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public ListDialog create() {
            final ListDialog dialog = new ListDialog(context, R.style.dialog_transparent);
            dialog.setContentView(R.layout.dialog_list);
            listView = (ListView) dialog.findViewById(R.id.list);
            titleView = (TextView) dialog.findViewById(R.id.title);
            // A tap outside the window closes the dialog.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            // This width replaces the MATCH_PARENT width set just above, while the height stays
            // wrap-content; on a 1080-pixel-wide screen the dialog is 864 pixels wide.
            lp.width = (int) (ApplicationController.getInstance().getScreenWidth() * 0.8);
            window.setAttributes(lp);
            // A null or empty title hides the title view with GONE, so it leaves no blank header
            // space.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // With no items the list gets no adapter and shows no rows. The adapter is only
            // created when items is non-null, which keeps getView from indexing a null array.
            if (items == null) {
                listView.setAdapter(null);
            } else {
                listView.setAdapter(new DialogListAdapter());
            }

            if (itemClickListener != null) {
                // The caller's listener runs first with the original arguments and the dialog is
                // dismissed afterwards, so the dialog is still open while the listener runs.
                // Without a listener, tapping a row does not close the dialog.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int id, long l) {
                        itemClickListener.onItemClick(adapterView, view, id, l);
                        dialog.dismiss();
                    }
                });
            }
            return dialog;
        }

        public ListDialog show() {
            ListDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * A non-static inner class, so it can read the Builder's items and context; each item id
         * is simply the row position.
         */
        public class DialogListAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return items == null ? 0 : items.length;
            }

            @Override
            public Object getItem(int i) {
                return items == null ? null : items[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder;
                // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag
                // only when no recycled view is passed in; otherwise the cached holder is reused.
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_item,
                            viewGroup, false);

                    holder.titleView = (TextView) view.findViewById(R.id.text);
                    holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
                    // The selection icon is hidden once, when the row is inflated; nothing in this
                    // adapter shows it again, so recycled rows keep it hidden.
                    holder.selectIcon.setVisibility(View.GONE);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.titleView.setText(items[i]);

                return view;
            }
        }

        static class ViewHolder {
            TextView titleView;
            ImageView selectIcon;
        }

    }

}
