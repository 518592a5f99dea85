package com.sylalio.kdw.activity;

import android.os.Bundle;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.ReleaseCircleFragment;

public class ReleaseCircleActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_title);
		SoftKeyboardResizer.assistActivity(this);

		// A fresh fragment is created only when savedInstanceState is null; otherwise the restored
		// one is kept, so a camera result still reaches it.
		if (savedInstanceState == null) {
			ReleaseCircleFragment releaseCircleFragment = new ReleaseCircleFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, releaseCircleFragment,
					"ReleaseCircle").commit();
		}
	}
}
