/*
 * Reuses TabCircleFragment as a standalone screen for one owner's cards, telling it through the
 * "type" argument whether to show the user's own card ("2") or the cards the user released ("3").
 * Owner id and message id come from the launching intent, and back is held while the fragment
 * reports an open popup.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.TabCircleFragment;

/**
 * Description：复用联系人界面，展示自己的名片，或者自己发布的名片
 */
public class MyCircleActivity extends BaseActivity {

    private TabCircleFragment circleFragment;

    /**
     * Stays -1 when there is no intent or it has no "ownerId".
     */
    private int ownerId = -1;
    private boolean isMyCard;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_no_title);

        if (getIntent() != null) {
            ownerId = getIntent().getIntExtra("ownerId", -1);
            isMyCard = getIntent().getBooleanExtra("isMyCard", false);
            messageId = getIntent().getStringExtra("messageId");
        }

        circleFragment = new TabCircleFragment();
        Bundle bundle = new Bundle();
        if (isMyCard)
            bundle.putString("type", "2");
        else
            bundle.putString("type", "3");
        bundle.putInt("ownerId", ownerId);
        bundle.putString("messageId", messageId);
        circleFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, circleFragment, "MyCircle").commit();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the fragment reports no popup showing; otherwise the
        // press is consumed here and the screen stays.
        if (circleFragment == null || !circleFragment.isPopupShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share SDK, as the other screens do.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
