/*
 * Lets the user pick up to six cities to follow from a two-level area list read from the local
 * AREA table, then posts the choice to the server. Tapping a top-level area in the left list
 * re-queries the right list for areas whose pid is its id. Tapping a right-hand area toggles it in
 * the shared selection held by selectedIds and selectedNames. The grid shows the same selection
 * and can remove entries, and each change notifies both the child and grid adapters. Saving sends
 * the comma-joined ids and, on success, returns ids and names as the activity result.
 */
package com.sylalio.kdw.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotifyCitySelectActivity extends BaseActivity {
    private TextView titleView;

    private ImageView backButton;

    private TextView saveButton;

    private ListView parentListView;

    private ListView childListView;

    private SQLiteDatabase database = null;

    private Cursor parentCursor;
    private Cursor childCursor;

    private CityParentAdapter parentAdapter;
    private CityChildAdapter childAdapter;

    /**
     * Cursor position of the highlighted parent row. It starts at 0, so the first top-level area
     * is highlighted while the child list shows the pid 1 rows loaded in onCreate.
     */
    private int parentSelectedPosition = 0;

    /**
     * selectedNames maps a chosen city id to its display name and decides membership and the
     * six-city limit. selectedIds keeps the same ids in the order they were picked, which fixes
     * the order of the grid and of the submitted strings. Both must always be changed together.
     */
    private HashMap<Integer, String> selectedNames = new HashMap<>();
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    private GridView cityGridView;

    private FollowAdapter followAdapter;

    /**
     * 页面创建
     *
     * @param savedInstanceState 参数数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_city_select);

        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        saveButton = findView(R.id.tv_right);
        cityGridView = findView(R.id.gv_select_city);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        saveButton.setText(getString(R.string.notify_city_select_save));
        titleView.setText(getString(R.string.notify_city_select_title));
        backButton.setVisibility(View.VISIBLE);

        parentListView = (ListView) findViewById(R.id.list_city_parent);
        childListView = (ListView) findViewById(R.id.list_city_child);

        // The caller may pass the current selection as two parallel comma-joined strings, for
        // example "3,7" for the ids and "A,B" for the names.
        if (getIntent() != null) {
            String ids = getIntent().getStringExtra("selectIds");
            String texts = getIntent().getStringExtra("selectChild");

            restoreSelection(ids, texts);
        }

        // The grid adapter reads the selection lists directly, so restoreSelection has to run
        // before the adapter is attached for the first draw to show the restored cities.
        followAdapter = new FollowAdapter();
        cityGridView.setAdapter(followAdapter);

        // The database stays open for the activity's whole life because the parent adapter
        // re-queries it on every parent click. closeCursors releases it.
        database = DatabaseManager.getInstance().openDatabase();
        // Top-level areas are the rows with pid 0, excluding the row with id -1. The id is aliased
        // to _id because CursorAdapter needs an _id column.
        parentCursor = database.rawQuery("SELECT id as _id,name,pid from AREA where pid=? and id != -1 order by id asc", new String[]{"0"});
        parentAdapter = new CityParentAdapter(this, parentCursor, true);
        parentListView.setAdapter(parentAdapter);

        childCursor = database.rawQuery("SELECT id as _id,name,pid from AREA where pid=? order by id asc", new String[]{"1"});
        childAdapter = new CityChildAdapter(this, childCursor, true);
        childListView.setAdapter(childAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.tv_right:
                //统计 点击保存关注城市
                MobclickAgent.onEvent(this, "gzcs_1206");
                submitCities();
                break;
        }
    }

    /**
     * Closes both cursors and releases the database handle taken in onCreate. After this no
     * adapter may read its cursor, which is why it runs from onDestroy.
     */
    protected void closeCursors() {
        if (parentCursor != null) {
            parentCursor.close();
        }
        if (childCursor != null) {
            childCursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCursors();
    }

    /**
     * Shows a progress dialog, then sends the token, a fixed type value and the comma-joined ids.
     * Both strings are built before the request and captured, so the result returned on success
     * matches exactly what was sent, even if the selection is edited while waiting. On error only
     * the message is shown and the page stays open.
     */
    private void submitCities() {
        showProgressDialog();

        Map<String, String> params = new HashMap<>();

        final String ids = buildIdsString();
        final String texts = buildTextsString();

        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("type", "3600");
        params.put("followObj", ids);

        VolleyHelper.request(ApiConfig.ApiPath.newMessageNotify.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                dismissProgressDialog();

                // The caller receives, for example, cityIds "3,7" and cityTexts "A,B". With
                // nothing selected, both are empty strings.
                setResult(RESULT_OK, new Intent().putExtra("cityIds", ids).putExtra("cityTexts", texts));
                onBackPressed();
            }

            @Override
            public void onError(String code, String message) {
                dismissProgressDialog();

                showToast(message);
            }
        }, this);
    }

    /**
     * Fills the selection only when both strings are non-empty and split into the same number of
     * pieces; otherwise it stays empty. Each id goes through Integer.valueOf, which throws
     * NumberFormatException on a non-numeric piece. A repeated id is added to selectedIds twice
     * but stored once in selectedNames.
     */
    private void restoreSelection(String ids, String texts) {
        if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(texts)) {
            String[] intIds = ids.split(",");
            String[] textIds = texts.split(",");

            if (intIds.length == textIds.length) {
                for (int i = 0; i < intIds.length; i++) {
                    Integer temp = Integer.valueOf(intIds[i]);
                    selectedIds.add(temp);

                    selectedNames.put(temp, textIds[i]);
                }
            }
        }
    }

    /**
     * Joins selectedIds with commas in selection order, with no trailing comma: [3, 7] gives
     * "3,7", and an empty list gives "".
     */
    private String buildIdsString() {
        String rst = "";
        if (selectedIds != null && selectedIds.size() > 0) {
            rst += String.valueOf(selectedIds.get(0));

            for (int i = 1; i < selectedIds.size(); i++) {
                rst += "," + String.valueOf(selectedIds.get(i));
            }
        }

        return rst;
    }

    /**
     * Uses the same join over the name looked up for each id in selectedIds, so the texts line up
     * index by index with buildIdsString.
     */
    private String buildTextsString() {
        String rst = "";
        if (selectedIds != null && selectedIds.size() > 0) {
            rst += selectedNames.get(selectedIds.get(0));

            for (int i = 1; i < selectedIds.size(); i++) {
                rst += "," + selectedNames.get(selectedIds.get(i));
            }
        }

        return rst;
    }

    /**
     * Adapter for the left list. The highlighted row is the one whose position equals
     * parentSelectedPosition, and a click on any other row reloads the child list.
     */
    class CityParentAdapter extends CursorAdapter implements View.OnClickListener {

        private int padding;

        public CityParentAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            // Horizontal padding of 12dp in pixels, computed once and re-applied on every bind
            // after setBackgroundResource, which can replace a view's padding with the new
            // background's padding.
            padding = CommonUtils.dpToPx(context, 12.0F);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            CityViewHolder viewHolder = new CityViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.notify_city_item, parent, false);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_text);
            viewHolder.divider = (View) view.findViewById(R.id.devide);

            view.setTag(viewHolder);
            view.setOnClickListener(this);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CityViewHolder viewHolder = (CityViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            viewHolder.nameView.setText(name);
            // The area id rides on the name view's tag and the cursor position on the holder,
            // since the click handler has no cursor to read them from.
            viewHolder.nameView.setTag(id);
            viewHolder.position = cursor.getPosition();

            // The highlighted row hides its divider, gets the bordered background and is disabled
            // so it ignores taps. Other rows get the plain look restored, which matters because
            // rows are recycled.
            if (cursor.getPosition() == parentSelectedPosition) {
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.nameView.setBackgroundResource(R.drawable.line_top_bottom);
                view.setEnabled(false);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.nameView.setBackgroundResource(R.color.app_transparent);
                view.setEnabled(true);
            }
            viewHolder.nameView.setPadding(padding, 0, padding, 0);
        }

        /**
         * Clicking the already highlighted row does nothing. Otherwise the child list gets a new
         * query for areas whose pid is the clicked id, and the parent list is redrawn to move the
         * highlight. changeCursor closes the previous child cursor, so the field always holds the
         * open one that closeCursors later closes.
         */
        @Override
        public void onClick(View v) {
            CityViewHolder viewHolder = (CityViewHolder) v.getTag();
            int position = viewHolder.position;
            int cityId = (int) viewHolder.nameView.getTag();
            if (parentSelectedPosition != position) {
                childCursor = database.rawQuery("SELECT id as _id,name,pid from AREA where pid=? order by id asc", new String[]{"" + cityId});
                childAdapter.changeCursor(childCursor);

                parentSelectedPosition = position;
                parentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter for the right list. A row is drawn red when its id is selected and grey otherwise,
     * and a click toggles it.
     */
    class CityChildAdapter extends CursorAdapter implements View.OnClickListener {
        public CityChildAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            CityViewHolder viewHolder = new CityViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.notify_city_item, parent, false);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_text);

            view.setTag(viewHolder);
            view.setOnClickListener(this);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CityViewHolder viewHolder = (CityViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            viewHolder.nameView.setText(name);
            viewHolder.nameView.setTag(id);
            viewHolder.position = cursor.getPosition();

            // The colour is set in both branches because a recycled row keeps the colour of the
            // city it showed before.
            if (selectedNames.containsKey(id)) {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(NotifyCitySelectActivity.this, R.color.text_normal_red));
            } else {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(NotifyCitySelectActivity.this, R.color.text_normal_gray));
            }
        }

        /**
         * Toggles the clicked city. Removal passes an Integer, so ArrayList.remove(Object) drops
         * the matching id rather than an index. Adding is refused with a toast once selectedNames
         * already holds six cities, so at most six can be chosen.
         */
        @Override
        public void onClick(View view) {
            CityViewHolder viewHolder = (CityViewHolder) view.getTag();

            Integer cityId = (Integer) viewHolder.nameView.getTag();

            if (selectedNames.containsKey(cityId)) {
                selectedNames.remove(cityId);
                selectedIds.remove(cityId);

                childAdapter.notifyDataSetChanged();
                followAdapter.notifyDataSetChanged();
            } else {
                if (selectedNames.size() < 6) {
                    selectedNames.put(cityId, viewHolder.nameView.getText().toString());
                    selectedIds.add(cityId);

                    childAdapter.notifyDataSetChanged();
                    followAdapter.notifyDataSetChanged();
                } else {
                    showToast("至多只能选择6个城市");
                }
            }
        }
    }

    /**
     * Shared by both list adapters. divider stays null for child rows, which never read it.
     */
    private static class CityViewHolder {
        View divider;
        TextView nameView;
        int position;
    }

    /**
     * Adapter for the grid of chosen cities. It is sized by selectedIds and drawn in selection
     * order, and tapping an entry's name or cancel icon removes it.
     */
    class FollowAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return selectedIds.size();
        }

        @Override
        public Object getItem(int i) {
            return selectedIds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return selectedIds.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            FollowViewHolder viewHolder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.notify_city_follow_item, parent, false);
                viewHolder = new FollowViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_cancel);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                viewHolder.textView.setOnClickListener(this);
                viewHolder.iconView.setOnClickListener(this);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FollowViewHolder) convertView.getTag();
            }

            Integer id = selectedIds.get(i);
            // Tags are set on every bind, not only on inflate, since a recycled cell may now show
            // a different city.
            viewHolder.textView.setTag(id);
            viewHolder.iconView.setTag(id);
            viewHolder.textView.setText(selectedNames.get(id));

            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_text:
                case R.id.iv_cancel:
                    // getTag returns an Object, so this is remove(Object) and deletes the id
                    // value, not the element at that index. Both adapters are notified so the grid
                    // shrinks and the child row turns grey again.
                    selectedIds.remove(v.getTag());
                    selectedNames.remove(v.getTag());
                    followAdapter.notifyDataSetChanged();
                    childAdapter.notifyDataSetChanged();
                    break;
            }
        }

        private class FollowViewHolder {
            TextView textView;
            ImageView iconView;
        }
    }
}
