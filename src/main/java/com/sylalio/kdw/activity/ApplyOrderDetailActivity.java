/*
 * Shows the detail of an applied order. The launching intent's extras become the
 * ApplyOrderDetailFragment's arguments, and the fragment is shown in the common layout under a
 * back-enabled title bar.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.ApplyOrderDetailFragment;

/**
 * 申请订单详情界面
 */
public class ApplyOrderDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private ApplyOrderDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        titleView.setText(getString(R.string.apply_order_detail_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        if (getIntent() == null) {
            finish();
        }
        fragment = new ApplyOrderDetailFragment();

        // The fragment reads its inputs from the same keys the caller put in the intent. Nothing
        // is renamed or filtered on the way through.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "ApplyOrderDetail").commit();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
