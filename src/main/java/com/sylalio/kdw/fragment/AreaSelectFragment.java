/*
 * Two-step province-then-city picker backed by the AREA table in the database from
 * DatabaseManager. The list starts with rows whose pid is 0. The first tap stores that province
 * and swaps the adapter's cursor to rows whose pid is the province id. The second tap returns both
 * names and ids to the host activity and finishes it. The current cursor stays open while the
 * fragment lives and is closed with the database in onDestroy.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.DatabaseManager;

public class AreaSelectFragment extends BaseFragment {

    private ListView listView;
    private SQLiteDatabase database = null;
    private Cursor cursor;
    private SimpleCursorAdapter cursorAdapter;
    private String provinceName;
    private String provinceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_area_select_list, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) findView(R.id.list_area_select);
        // Paired with the closeDatabase call in onDestroy.
        database = DatabaseManager.getInstance().openDatabase();
        // The id column is aliased to _id because SimpleCursorAdapter requires a column with that
        // name.
        cursor = database
                .rawQuery(
                        "SELECT id as _id,name,pid from AREA where pid=? and _id >= 0",
                        new String[] { "0" });
        // Binds name to tv_name and _id to tv_id; flag 0 turns off auto-requery, so the rows
        // change only through changeCursor.
        cursorAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.list_area_item, cursor, new String[] { "name", "_id" },
                new int[] { R.id.tv_name, R.id.tv_id }, 0);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TextView idView = (TextView) view.findViewById(R.id.tv_id);
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                // First tap picks a province and lists its cities; the second returns the selection.
                if (TextUtils.isEmpty(provinceName)) {
                    // The province id is the clicked row id, which is the aliased _id; the city
                    // query uses the same value read back from tv_id.
                    provinceName = nameView.getText().toString();
                    provinceId = id + "";
                    cursor = database
                            .rawQuery(
                                    "SELECT id as _id,name,pid from AREA where pid=?",
                                    new String[] { idView.getText().toString() });
                    // changeCursor closes the previous province cursor, and the field now holds
                    // the city cursor that onDestroy closes.
                    cursorAdapter.changeCursor(cursor);
                } else {
                    // Ids are returned as strings built from the row id; for example, row id 12
                    // becomes "12".
                    getActivity()
                            .setResult(
                                    Activity.RESULT_OK,
                                    new Intent()
                                            .putExtra("provinceName",
                                                    provinceName)
                                            .putExtra("provinceId", provinceId)
                                            .putExtra(
                                                    "cityName",
                                                    nameView.getText()
                                                            .toString())
                                            .putExtra("cityId", id + ""));
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // cursor is null if onActivityCreated never ran.
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

}
