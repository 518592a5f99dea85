/*
 * Hosts the published-orders and accepted-orders fragments in one container, switched by a
 * RadioGroup that the activity listens to. onCreate takes back fragments restored by tag, then
 * checks the starting tab, chosen from the intent. Each switch runs one transaction: it hides
 * every fragment that exists, then shows the chosen one or adds it on first use. Because fragments
 * are only hidden, a tab keeps its list and scroll state when the user comes back to it.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.MyOrderReceive;
import com.sylalio.kdw.fragment.MyOrderRelease;

/**
 * 我的订单：已发布 / 已抢单两个标签。
 * The extra "isTab" (from the rob tab's "我的抢单") opens on the accepted orders; otherwise the
 * published ones come first. Each tab's fragment is created the first time it is selected.
 */
public class MyOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView titleView;
    private ImageView backView;
    private RadioGroup tabGroup;

    private FragmentManager fragmentManager;
    /**
     * Null until first selected, or found again by tag after recreation; receiveFragment follows
     * the same rule.
     */
    private MyOrderRelease releaseFragment;// fragment-已发布
    private MyOrderReceive receiveFragment;// fragment-已抢单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        titleView = findView(R.id.title);
        backView = findView(R.id.back);
        tabGroup = findView(R.id.rg_my_order);

        fragmentManager = getSupportFragmentManager();
        // Restored fragments are already in the container under their tags. Reusing them stops
        // onCheckedChanged from stacking a new instance over the old one.
        if (savedInstanceState != null) {
            releaseFragment = (MyOrderRelease) fragmentManager.findFragmentByTag("MyOrderRelease");
            receiveFragment = (MyOrderReceive) fragmentManager.findFragmentByTag("MyOrderReceive");
        }
        titleView.setText(getString(R.string.my_order_title));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        // The listener must be set before the first check, which builds the first tab.
        tabGroup.setOnCheckedChangeListener(this);
        // Example: isTab true checks rb_order_receive, so the accepted list is built first. A
        // missing extra falls back to false and checks rb_order_release.
        tabGroup.check(getIntent().getBooleanExtra("isTab", false) ? R.id.rb_order_receive : R.id.rb_order_release);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hiding both first means that whichever tab was showing disappears. A null field has
        // never been added, so it needs nothing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (releaseFragment != null)
            transaction.hide(releaseFragment);
        if (receiveFragment != null)
            transaction.hide(receiveFragment);
        switch (checkedId) {
            case R.id.rb_order_release:
                if (releaseFragment == null) {
                    releaseFragment = new MyOrderRelease();
                    // The tag must equal the one used in onCreate's findFragmentByTag, or a
                    // restored fragment would not be found again.
                    transaction.add(R.id.fragment, releaseFragment, "MyOrderRelease");
                } else {
                    transaction.show(releaseFragment);
                }
                break;
            case R.id.rb_order_receive:
                if (receiveFragment == null) {
                    receiveFragment = new MyOrderReceive();
                    transaction.add(R.id.fragment, receiveFragment, "MyOrderReceive");
                } else {
                    transaction.show(receiveFragment);
                }
                break;
        }
        // The transaction is queued, not run in this call; the fragment change appears shortly
        // afterwards.
        transaction.commit();
    }
}
