/*
 * Meeting detail screen: reads a party id, an own-release flag and a message id from the launching
 * intent and hands them unchanged as arguments to a MeetDetailFragment in the common layout's
 * container, under a fixed title with a back button. Back clicks log an analytics event before
 * going back, and activity results are passed on to the share SDK.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.MeetDetailFragment;

//聚会详情界面
public class MeetDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private int meetId;
    private boolean isMyRelease;
    private String messageId;
    private MeetDetailFragment meetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 stands for a missing "partyId" extra; the fragment receives it as is.
        meetId = getIntent().getIntExtra("partyId", -1);
        isMyRelease = getIntent().getBooleanExtra("isMyMeetRelease", false);
        messageId = getIntent().getStringExtra("messageId");
        setContentView(R.layout.activity_common);
        backButton = findView(R.id.back);
        titleView = findView(R.id.title);
        titleView.setText(getString(R.string.order_meet_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        meetFragment = new MeetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("partyId", meetId);
        bundle.putBoolean("isMyMeetRelease", isMyRelease);
        bundle.putString("messageId", messageId);
        meetFragment.setArguments(bundle);
        // replace rather than add leaves one detail fragment in the container, even when the
        // activity is recreated with a restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, meetFragment).commit();

        SoftKeyboardResizer.assistActivity(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // The event is sent before onBackPressed so it is recorded as the screen closes.
                MobclickAgent.onEvent(this, "jhxq_back");
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SDK flows started from this screen return their results through this activity, so
        // they are forwarded here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
