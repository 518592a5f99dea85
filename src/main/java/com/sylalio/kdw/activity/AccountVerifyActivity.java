/*
 * Shows the account-security screen: a title bar with a working back arrow over an
 * AccountVerifyFragment placed in R.id.fragment under the tag "AccountVerify".
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.AccountVerifyFragment;

/**
 * 账户安全
 */
public class AccountVerifyActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private AccountVerifyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.account_verify_title));
        backButton.setVisibility(View.VISIBLE);
        // When state is restored, the existing fragment is found by the "AccountVerify" tag that
        // the replace call below also uses.
        if (savedInstanceState != null) {
            this.fragment = (AccountVerifyFragment) getSupportFragmentManager().findFragmentByTag("AccountVerify");
        }else {
            fragment = new AccountVerifyFragment();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment,"AccountVerify").commit();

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
