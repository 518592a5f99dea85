/*
 * Shows a user's business card. The user id and two display flags are read from the intent, and a
 * BusinessCardFragment is built with them as arguments. When a child activity returns RESULT_OK,
 * the fragment is rebuilt with the same saved values and the OK result is passed on to this
 * activity's caller.
 */
package com.sylalio.kdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.BusinessCardFragment;

/**
 * 个人名片
 */
public class BusinessCardActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    /**
     * The three fields are read once in onCreate. They are kept so that onActivityResult can
     * rebuild the fragment with exactly the same arguments.
     */
    private int userId;
    private boolean showPhone;
    private boolean conversation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        titleView.setText(getString(R.string.business_card_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // A missing extra falls back to -1 or false, the same values used when there is no intent
        // at all. So a card opened without "userId" gets -1.
        if (getIntent() != null) {
            this.userId = getIntent().getIntExtra("userId",-1);
            showPhone = getIntent().getBooleanExtra("isShowPhone",false);
            conversation = getIntent().getBooleanExtra("isConversation",false);
        }else {
            this.userId = -1;
            showPhone = false;
            conversation = false;
        }

        // The values are repacked into a fresh Bundle under the same keys as the intent extras, so
        // the fragment reads "userId", "isShowPhone" and "isConversation".
        BusinessCardFragment fragment = new BusinessCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId",userId);
        bundle.putBoolean("isShowPhone",showPhone);
        bundle.putBoolean("isConversation",conversation);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "BusinessCard").commit();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // The analytics event "gr_back" is logged only for the back arrow. The system back
                // key does not pass through this onClick and logs nothing.
                MobclickAgent.onEvent(this,"gr_back");
                onBackPressed();
                break;
        }
    }

    /**
     * On a successful child result the card fragment is rebuilt to show fresh data, and RESULT_OK
     * is passed on to this activity's caller. userId, "isShowPhone" and "isConversation" all go
     * into the new arguments of the rebuilt fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child activity that finishes with RESULT_OK causes
        // the rebuild and the result propagation.
        if (resultCode == Activity.RESULT_OK) {
            BusinessCardFragment fragment = new BusinessCardFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("userId",userId);
            bundle.putBoolean("isShowPhone",showPhone);
            bundle.putBoolean("isConversation",conversation);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "BusinessCard").commit();
            setResult(Activity.RESULT_OK);
        }
    }
}
