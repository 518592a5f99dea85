/*
 * Runs the withdrawal flow. The input fragment, tagged "WithdrawalsInput", is placed first. While
 * a fragment tagged "WithdrawalsVerify" exists, a back press removes it and shows the input
 * fragment again instead of leaving. Both the back arrow and the system back key go through
 * onBackPressed, so they behave the same way.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.AccountWithdrawalsInputFragment;

public class AccountWithdrawalsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private AccountWithdrawalsInputFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        SoftKeyboardResizer.assistActivity(this);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.account_withdrawals_title));
        backButton.setVisibility(View.VISIBLE);
        if (savedInstanceState != null) {
            this.fragment = (AccountWithdrawalsInputFragment) getSupportFragmentManager().findFragmentByTag("WithdrawalsInput");
        }else {
            fragment = new AccountWithdrawalsInputFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "WithdrawalsInput").commit();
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

    @Override
    public void onBackPressed() {
        if (!popVerifyStep()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it used up the back press. It removes the verify fragment and shows the
     * input fragment in one transaction, so the input form, which was hidden while the verify step
     * showed, comes back.
     */
    private boolean popVerifyStep() {
        if (getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify") != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify"))
            .show(getSupportFragmentManager().findFragmentByTag("WithdrawalsInput")).commit();
            return true;
        }else {
            return false;
        }
    }
}
