/*
 * Shows frequently asked questions as an expandable list filled by HelpCenterAdapter, with a back
 * button that closes the screen.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.HelpCenterAdapter;

/**
 * 帮助中心Activity
 */
public class HelpCenterActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backView;
	private ExpandableListView helpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_help_center);
    	adjustTitleMargin();

		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);
        helpList = (ExpandableListView) findView(R.id.ex_list_help_center);

		backView.setOnClickListener(this);
		titleView.setText("常见问题");
		backView.setVisibility(View.VISIBLE);
        // All question content comes from the adapter; this screen only binds it to the list.
        helpList.setAdapter(new HelpCenterAdapter(this));
    }
    
    @Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back:
        	finish();
        	break;
		}
	}
}
