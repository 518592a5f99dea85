/*
 * Hosts the search result fragment, handing it the intent's searchValues list and likeSearch query
 * as arguments and placing it in R.id.fragment under the tag "SearchIndustryResult".
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.UserSearchResultFragment;

/**
 * 搜索结果
 */
public class UserSearchResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_no_title);

        // search fragment
        UserSearchResultFragment userSearchResultFragment = new UserSearchResultFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("searchValues", getIntent().getStringArrayListExtra("searchValues"));
        args.putString("likeSearch", getIntent().getStringExtra("likeSearch"));
        userSearchResultFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, userSearchResultFragment, "SearchIndustryResult").commit();
    }
}
