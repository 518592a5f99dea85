/*
 * Shows the sign-in screen by placing an AccountSignInFragment, tagged "SignIn", in the common
 * layout. Every back action is routed through onBackPressed, which notifies the fragment before
 * the activity closes.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.AccountSignInFragment;

/**
 * 账号签到界面
 */
public class AccountSignInActivity extends BaseActivity{
    private TextView titleView;
    private ImageView backButton;
    private AccountSignInFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        backButton.setOnClickListener(this);
        titleView.setText(getString(R.string.account_sign_in_title));
        backButton.setVisibility(View.VISIBLE);
        // The lookup tag has to match the "SignIn" tag given to replace below, or a restored
        // activity gets no fragment reference.
        if (savedInstanceState != null) {
            this.fragment = (AccountSignInFragment) getSupportFragmentManager().findFragmentByTag("SignIn");
        }else {
            fragment = new AccountSignInFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "SignIn").commit();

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
        if (fragment!=null)
            fragment.onBackPressed();
        super.onBackPressed();
    }
}
