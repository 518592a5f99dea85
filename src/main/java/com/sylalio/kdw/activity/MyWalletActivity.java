/*
 * Shows the wallet fragment in the shared one-container layout, under a title bar with a back
 * arrow and a right-hand "detail" text. Tapping that text starts AccountDetailActivity through
 * createIntent. The back arrow goes through onBackPressed.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.MyWalletFragment;

/**
 * 我的钱包界面；标题栏右侧“明细”打开账户明细
 */
public class MyWalletActivity extends BaseActivity {
    private TextView titleView;
    private TextView rightView;
    private ImageView backButton;
    /**
     * After recreation this is the instance the fragment manager restored under "MyWallet";
     * otherwise it is a new one.
     */
    private MyWalletFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        rightView = findView(R.id.tv_right);
        titleView.setText(getString(R.string.my_wallet_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rightView.setText(getString(R.string.my_wallet_detail));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        // After recreation the restored fragment is reused under the same tag.
        if (savedInstanceState != null) {
            fragment = (MyWalletFragment) getSupportFragmentManager().findFragmentByTag("MyWallet");
        } else {
            fragment = new MyWalletFragment();
        }
        // replace puts this fragment in R.id.fragment under the same tag used for the lookup
        // above, so a restored instance is put back in place rather than doubled.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "MyWallet").commit();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // onBackPressed is used instead of finish, so the normal back handling runs.
                onBackPressed();
                break;
            case R.id.tv_right:
                startActivity(createIntent(AccountDetailActivity.class));
                break;
        }
    }
}
