package com.sylalio.kdw.activity;

import android.os.Bundle;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.SearchIndustryFragment;

/**
 * 【行业查询】
 */
public class SearchIndustryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_title);

		// A new fragment is created only when savedInstanceState is null; otherwise the restored one is kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
					new SearchIndustryFragment(), "SearchIndustry").commit();
		}
	}
}
