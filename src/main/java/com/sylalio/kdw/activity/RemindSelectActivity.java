/*
 * Shows the remind-select layout and adds no behaviour beyond what BaseActivity gives.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;

import com.sylalio.kdw.R;

public class RemindSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_select);
	}
}
