/*
 * Shows the account-payment screen in the shared common layout, with a visible back arrow that
 * calls onBackPressed. An AccountPayFragment sits in R.id.fragment under the tag
 * "AccountPayActivity".
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.AccountPayFragment;

public class AccountPayActivity extends BaseActivity{
    private TextView titleView;
    private ImageView backButton;
    private AccountPayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        SoftKeyboardResizer.assistActivity(this);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.account_pay_title));
        backButton.setVisibility(View.VISIBLE);
        // After a restore, the fragment is taken from the fragment manager by the same tag passed
        // to replace below, so lookup and replace must keep using one tag string.
        if (savedInstanceState != null) {
            this.fragment = (AccountPayFragment) getSupportFragmentManager().findFragmentByTag("AccountPayActivity");
        }else {
            fragment = new AccountPayFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "AccountPayActivity").commit();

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
