/*
 * Builds the credit record screen: a title bar with a back arrow and a list whose adapter is
 * handed a new, empty list of MyCredit items. The back arrow is the only click the activity
 * handles, and it finishes the screen.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.MyCreditAdapter;
import com.sylalio.kdw.bean.MyCredit;

import java.util.ArrayList;

/**
 * 我的积分记录。
 * The backend has no endpoint for this record, so the list starts empty and shows the
 * empty-list text.
 */
public class MyCreditActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        titleView = findView(R.id.title);
        backView = findView(R.id.back);
        listView = findView(R.id.list);
        titleView.setText(getString(R.string.my_credit_title));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        // The empty view is attached before the adapter, so that while the adapter has no rows the
        // list hides itself and shows the tv_pre view in its place.
        listView.setEmptyView(findView(R.id.tv_pre));
        listView.setAdapter(new MyCreditAdapter(this, new ArrayList<MyCredit>()));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first, so any click handling it has still happens before the
        // back check here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
