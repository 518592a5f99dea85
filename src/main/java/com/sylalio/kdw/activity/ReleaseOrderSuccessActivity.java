/*
 * Shows the success screen after an order is released and lets the user share it. The order id,
 * title and description come from the launching intent, and the share SDK receives activity
 * results.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

public class ReleaseOrderSuccessActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backView;

	private RelativeLayout lineButton;

	private int orderId; // 合约订单ID
	private String orderInfo; // 合作描述哦
	private String orderTitle; // 合作标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_order_success);

		// -1 when the extra is missing, and it then goes into the share link as-is; the title and
		// info strings may be null.
		orderId = getIntent().getIntExtra("orderId", -1);
		orderInfo = getIntent().getStringExtra("orderInfo");
		orderTitle = getIntent().getStringExtra("orderTitle");

		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);
		lineButton = (RelativeLayout) findView(R.id.line_button);

		titleView.setText(getString(R.string.order_release_success_title));
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		lineButton.setOnClickListener(this);
	}

    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.back:
			onBackPressed();
			break;
        case R.id.line_button:
			// The shared link is built by appending orderId to a fixed address, with the order
			// title and info as the share text.
			CommonUtils.share(orderTitle, orderInfo, "http://share.example/order/oneOrder?id="
					+ orderId, ReleaseOrderSuccessActivity.this);
			break;
        default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from the share flow started above to the share SDK after the base
		// handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Config.dialog is a static field, so it outlives this activity; it is cleared before the
		// base teardown runs.
		Config.dialog = null;
		super.onDestroy();
	}
}
