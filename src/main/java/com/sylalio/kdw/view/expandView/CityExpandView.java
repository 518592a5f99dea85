/*
 * Shows a two-column area picker backed by the SQLite AREA table: the left list holds rows whose
 * pid is 0, and clicking one of them loads its child rows into the right list. Both adapters read
 * selectedParentPosition and selectedChildPosition in bindView to mark the chosen rows, and the
 * view saves and restores these two positions with its state. A child click writes its name and id
 * into the inherited selectShowText and selectValue and then calls notifySelect. Clicking the
 * first parent row resets those two fields to the fixed default label and "-1". The database is
 * opened in initView and stays open until releaseCursors runs, which ExpandTabView calls when it
 * is detached from the window.
 */
package com.sylalio.kdw.view.expandView;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.DatabaseManager;

public class CityExpandView extends ExpandItemView {

    private final static String STATE_INSTANCE_KEY = "state_instance";
    private Cursor parentCursor;
    private Cursor childCursor;
    private ParentCityAdapter parentAdapter;
    private ChildCityAdapter childAdapter;
    private ListView parentList, childList;
    private SQLiteDatabase database;
    private OnCitySelectListener citySelectListener;
    private int selectedParentPosition = 0;   //  parent adapter position for save state
    /**
     * A value of -1 means no child row is chosen; every change of parent resets it to -1.
     */
    private int selectedChildPosition = -1;   //  child adapter position for save state
    private LinearLayout container;

    public CityExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CityExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CityExpandView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public int getShowHeight() {
        // Asks for 70% of the full screen height, for example 1920 px gives 1344 px;
        // ExpandTabView.refreshPopup shrinks the panel if this exceeds its own limit.
        int height = (int) (ApplicationController.getInstance().getScreenHeight() * 0.7);
        return height;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        database = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the layout params come from this view; the result is
        // added as a child at the end of initView.
        container = (LinearLayout) inflater.inflate(R.layout.expand_tab_city_list, this, false);
        parentList = (ListView) container.findViewById(R.id.list_city_parent);
        childList = (ListView) container.findViewById(R.id.list_city_child);
        database = DatabaseManager.getInstance().openDatabase();
        // Loads the top-level areas (pid 0) sorted by id; id is aliased to _id because
        // CursorAdapter needs a column with that name.
        parentCursor = database.rawQuery("SELECT id as _id,name,pid" + " from " + "AREA where pid=? order by id asc",
                        new String[]{"0"});
        parentAdapter = new ParentCityAdapter(getContext(), parentCursor, true);
        parentList.setAdapter(parentAdapter);
        // This default matches selectedParentPosition starting at 0, so the first parent row
        // begins selected.
        selectShowText = "全国";
        selectValue = "-1";
        addView(container);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Scrolls both lists back to the saved rows each time the panel is shown; a child position
        // of -1 is clamped to 0.
        parentList.setSelection(selectedParentPosition);
        childList.setSelection(selectedChildPosition < 0 ? 0 : selectedChildPosition);
    }

    @Override
    public int getSelectPosition() {
        // Always returns 1, so ExpandTabView.onSelect titles this tab with the chosen text and
        // never restores the default tab title.
        return 1;
    }

    //   close the cursors and release the database
    protected void releaseCursors() {
        // childCursor stays null until the first time a parent row is clicked.
        if (parentCursor != null) {
            parentCursor.close();
        }
        if (childCursor != null) {
            childCursor.close();
        }
        // Pairs with the openDatabase call in initView.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // super here is ExpandItemView, so its own Bundle, holding the selection text and value,
        // is nested under this key.
        bundle.putParcelable(STATE_INSTANCE_KEY, super.onSaveInstanceState());
        bundle.putInt("selectParentPosition", selectedParentPosition);
        bundle.putInt("selectChildPosition", selectedChildPosition);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_INSTANCE_KEY));
            // getInt returns 0 when a key is absent, which resets the child position to 0 rather
            // than -1.
            selectedParentPosition = bundle.getInt("selectParentPosition");
            selectedChildPosition = bundle.getInt("selectChildPosition");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * onCitySelected is called with the clicked parent's name and id, and again with the child's
     * name and id when a child row is picked.
     */
    public interface OnCitySelectListener {
        public void onCitySelected(String text, int id);

        public void onCityChanged(String text, int id);
    }

    public OnCitySelectListener getOnCitySelectListener() {
        return citySelectListener;
    }

    public void setOnCitySelectListener(OnCitySelectListener l) {
        citySelectListener = l;
    }

    /**
     * position holds the cursor row from the last bind, so the click handlers know which row was
     * tapped without asking the ListView.
     */
    private static class CityViewHolder {
        TextView label;
        int position;
    }

    class ParentCityAdapter extends CursorAdapter implements OnClickListener {

        public ParentCityAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            CityViewHolder holder = new CityViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.expand_tab_city_choose_item, parent, false);
            holder.label = (TextView) view.findViewById(R.id.tv_text);
            view.setTag(holder);
            // The row handles its own clicks through the adapter instead of a ListView item
            // listener.
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CityViewHolder holder = (CityViewHolder) view.getTag();
            String cityName = cursor.getString(cursor.getColumnIndex("name"));
            int cityCode = cursor.getInt(cursor.getColumnIndex("_id"));
            holder.label.setText(cityName);
            // Stores the area id as an Integer tag; onClick casts it back to read the id.
            holder.label.setTag(cityCode);
            holder.position = cursor.getPosition();
            // The chosen parent row gets the app background colour; every other row gets the
            // clickable selector.
            if (cursor.getPosition() == selectedParentPosition) {
                view.setBackgroundResource(R.color.app_bg);
            } else {
                view.setBackgroundResource(R.drawable.click_transparent_bg_selector);
            }
        }

        @Override
        public void onClick(View view) {
            CityViewHolder holder = (CityViewHolder) view.getTag();
            int clickedPosition = holder.position;
            int cid = (Integer) holder.label.getTag();

            // A click on the already selected parent does nothing. Because the selection starts at
            // 0, an early click on the first row runs no child query.
            if (selectedParentPosition != clickedPosition) {
                if (citySelectListener != null) {
                    citySelectListener.onCitySelected(holder.label.getText().toString(), cid);
                }
                // The first parent click creates the child adapter; later clicks hand the new
                // cursor to changeCursor, which also closes the old one.
                if (childCursor == null) {
                    childCursor = database.rawQuery("SELECT id as _id,name,pid"
                                    + " from " + "AREA where pid=? order by id asc",
                            new String[]{"" + cid});
                    childAdapter = new ChildCityAdapter(getContext(), childCursor, true);
                    childList.setAdapter(childAdapter);
                } else {
                    childCursor = database.rawQuery("SELECT id as _id,name,pid"
                                    + " from " + "AREA where pid=? order by id asc",
                            new String[]{"" + cid});
                    childAdapter.changeCursor(childCursor);
                }
                selectedParentPosition = clickedPosition;
                selectedChildPosition = -1;
                // Rebinds the parent rows so the highlight moves to the row just clicked.
                parentAdapter.notifyDataSetChanged();

                // Row 0 stands for the default choice, so the selection is reset and reported at
                // once. Other parents report nothing through notifySelect until a child row is
                // clicked.
                if (selectedParentPosition == 0) {
                    selectShowText = "全国";
                    selectValue = "-1";
                    notifySelect();
                }
            }
        }
    }

    class ChildCityAdapter extends CursorAdapter implements OnClickListener {

        public ChildCityAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            CityViewHolder holder = new CityViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.expand_tab_city_choose_item, parent, false);
            holder.label = (TextView) view.findViewById(R.id.tv_text);
            view.setTag(holder);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CityViewHolder holder = (CityViewHolder) view.getTag();
            String userName = cursor.getString(cursor.getColumnIndex("name"));
            int userId = cursor.getInt(cursor.getColumnIndex("_id"));
            holder.label.setText(userName);
            holder.label.setTag(userId);
            holder.position = cursor.getPosition();
            // The chosen child row is shown in red text and the rest in gray.
            if (cursor.getPosition() == selectedChildPosition) {
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_red));
            } else {
                holder.label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal_gray));
            }
        }

        @Override
        public void onClick(View view) {
            CityViewHolder holder = (CityViewHolder) view.getTag();
            int clickedPosition = holder.position;

            // Clicking the child that is already selected does nothing.
            if (selectedChildPosition != clickedPosition) {
                selectedChildPosition = clickedPosition;
                childAdapter.notifyDataSetChanged();
                selectShowText = holder.label.getText().toString();
                // The value is the child's area id as text, for example tag 1101 gives "1101".
                selectValue = holder.label.getTag().toString();
                if (citySelectListener != null) {
                    citySelectListener.onCitySelected(selectShowText, (Integer) holder.label.getTag());
                }
                notifySelect();

            }
        }
    }
}
