/*
 * Shows the province-selection screen: an AreaSelectFragment in the common layout, with a back
 * arrow that finishes the activity.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.AreaSelectFragment;

/**
 * 省份选择
 */
public class AreaSelectActivity extends BaseActivity{
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        adjustTitleMargin();
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        titleView.setText(getString(R.string.area_select_title));
        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the one already added, so using add here does not stack a second copy.
        if (savedInstanceState == null) {
            AreaSelectFragment fragment = new AreaSelectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,fragment,"AreaSelectFragment").commit();
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // finish() is called directly instead of onBackPressed, so the back arrow closes
                // the screen without going through back handling.
                finish();
                break;
        }
    }
}
