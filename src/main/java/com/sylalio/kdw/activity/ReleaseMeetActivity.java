/*
 * Sets up the title bar and passes the intent's party id, copy flag and own-meet flag as arguments
 * to a ReleaseMeetFragment, which is placed in the shared container.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.ReleaseMeetFragment;

/**
 * 【发布活动】
 */
public class ReleaseMeetActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backView;
	private TextView rightText;

	/**
	 * -1 when the intent carries no "partyId", and it is passed on to the fragment as -1.
	 */
	private int partyId; // 活动id
	private boolean replay;// 是否复制活动

	private boolean isMyMeetRelease;// 是否我发布的活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		SoftKeyboardResizer.assistActivity(this);

		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);
		rightText = (TextView) findView(R.id.tv_right);

		titleView.setText(getString(R.string.release_meet_title));
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		rightText.setText(getString(R.string.release_meet_title_right_complete));
		rightText.setBackgroundResource(R.drawable.btn_red_round_selector);
		rightText.setTextColor(getResources().getColor(R.color.app_white));

		// The else branch gives the same defaults that the getters use for missing extras, so the
		// fragment always receives all three keys.
		if (getIntent() != null) {
			partyId = getIntent().getIntExtra("partyId", -1);
			replay = getIntent().getBooleanExtra("replay", false);
			isMyMeetRelease = getIntent().getBooleanExtra("isMyMeetRelease",
					false);
		} else {
			partyId = -1;
			replay = false;
			isMyMeetRelease = false;
		}

		ReleaseMeetFragment releaseMeetFragment = new ReleaseMeetFragment();
		Bundle args = new Bundle();
		args.putInt("partyId", partyId);
		args.putBoolean("replay", replay);
		args.putBoolean("isMyMeetRelease", isMyMeetRelease);
		releaseMeetFragment.setArguments(args);
		// replace runs on every onCreate, including after recreation, and swaps whatever is in
		// R.id.fragment for this new fragment tagged "ReleaseMeet".
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment, releaseMeetFragment,
				"ReleaseMeet").commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// The title-bar arrow behaves exactly like the system back key.
			onBackPressed();
			break;
		default:
		}
	}
}
