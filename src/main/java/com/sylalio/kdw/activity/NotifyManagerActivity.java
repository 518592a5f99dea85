/*
 * Hosts the notification-settings fragment in the common single-fragment layout, under a title and
 * a back button.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.NotifyManagerFragment;

public class NotifyManagerActivity extends BaseActivity {
    private TextView titleView;

    private ImageView backButton;

    private NotifyManagerFragment managerFragment;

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

        titleView.setText(getString(R.string.notify_manager_title));
        backButton.setVisibility(View.VISIBLE);

        // On recreation the fragment manager has already restored the fragment under the
        // "NotifyManager" tag, so it is looked up instead of building a second instance. The
        // replace below uses the same tag in both cases.
        if (savedInstanceState != null) {
            managerFragment = (NotifyManagerFragment) getSupportFragmentManager().findFragmentByTag("NotifyManager");
        } else {
            managerFragment = new NotifyManagerFragment();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, managerFragment, "NotifyManager").commit();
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
