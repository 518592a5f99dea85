/*
 * Shows the system message fragment in the shared one-container layout, with a title and a back
 * arrow. After recreation it reuses the fragment the manager restored under the tag "Notify"
 * instead of creating another one. The back arrow goes through onBackPressed.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.NotifyFragment;

/**
 * 系统消息界面
 */
public class NotifyActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private NotifyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        titleView.setText(getString(R.string.notify_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // The tag looked up here must match the one passed to replace below, or a restored
        // fragment would not be found.
        if (savedInstanceState != null) {
            fragment = (NotifyFragment) getSupportFragmentManager().findFragmentByTag("Notify");
        } else {
            fragment = new NotifyFragment();
        }
        // replace sets whatever the container holds to this fragment, so after recreation it ends
        // up with the single restored instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Notify").commit();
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
