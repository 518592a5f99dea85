/*
 * Hosts the order refund fragment in the common single-fragment layout, handing it the launching
 * intent's extras as its arguments.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.OrderRefundFragment;

public class OrderRefundActivity extends BaseActivity {
    private TextView titleView;

    private ImageView backButton;

    private OrderRefundFragment refundFragment;

    /**
     * 页面创建
     *
     * @param savedInstanceState 参数数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        titleView = findView(R.id.title);
        backButton = findView(R.id.back);

        backButton.setOnClickListener(this);

        titleView.setText(getString(R.string.order_refund_title));
        backButton.setVisibility(View.VISIBLE);

        // After recreation the fragment is taken back from the manager by the "OrderRefund" tag
        // and keeps its saved arguments. Only a newly created fragment is given the intent extras.
        if (savedInstanceState != null) {
            refundFragment = (OrderRefundFragment) getSupportFragmentManager().findFragmentByTag("OrderRefund");
        } else {
            refundFragment = new OrderRefundFragment();
            refundFragment.setArguments(getIntent().getExtras());
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, refundFragment, "OrderRefund").commit();
    }

    /**
     * 按钮点击
     *
     * @param v 点击按钮
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
