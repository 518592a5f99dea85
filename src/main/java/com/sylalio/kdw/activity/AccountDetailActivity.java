/*
 * Shows the account-detail screen in the shared common layout. The back arrow is made visible and
 * calls onBackPressed, and an AccountDetailFragment fills the R.id.fragment container under the
 * tag "AccountDetailItem".
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.AccountDetailFragment;

/**
 * 账户明细界面
 */
public class AccountDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private AccountDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.account_detail_title));
        backButton.setVisibility(View.VISIBLE);
        // On recreation the fragment is looked up under the same tag used by the replace call
        // below, so the restored instance is put back instead of a new one being built.
        if (savedInstanceState != null) {
            this.fragment = (AccountDetailFragment) getSupportFragmentManager().findFragmentByTag("AccountDetailItem");
        } else {
            fragment = new AccountDetailFragment();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "AccountDetailItem").commit();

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
