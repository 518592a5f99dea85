/*
 * Shows paged results of a user search, built from the filters and keyword passed in the fragment
 * arguments. Tapping a row opens that user's business card. The search bar, search icon and back
 * icon all finish the hosting activity.
 */
package com.sylalio.kdw.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.SearchIndustryAdapter;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.SearchIndustryItem;
import com.sylalio.kdw.bean.SearchIndustryList;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.util.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 用户资料搜索结果界面
 */
public class UserSearchResultFragment extends BaseListFragment<SearchIndustryItem, SearchIndustryList> {

    private TextView searchText;
    private ImageView searchIcon;
    private ArrayList<String> searchValues;
    private ImageView backIcon;
    private String likeSearch;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_search_result, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        // The arguments must hold a "searchValues" list with at least three entries. "likeSearch"
        // falls back to an empty string when absent.
        searchValues = getArguments().getStringArrayList("searchValues");
        likeSearch = getArguments().getString("likeSearch", "");
        searchIcon = (ImageView) findView(R.id.search);
        searchText = (TextView) findView(R.id.auto_tv_serch);
        backIcon = (ImageView) findView(R.id.back);
        searchText.setText(likeSearch);

        int padding = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.app_gray)));
        // Rows are separated by a 1px line in app_gray.
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id is cast to int and sent as userId.
                startActivity(newIntent(BusinessCardActivity.class).putExtra("userId", (int) id));

            }
        });

        searchIcon.setOnClickListener(this);
        searchText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search:
            case R.id.auto_tv_serch:
            case R.id.back:
                // All three views just close the screen, so changing the search means going back
                // to the screen before it.
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("likeSearch", likeSearch);
        // Index 0 is the company type, 1 the city and 2 the main business.
        params.put("companyType", searchValues.get(0));
        params.put("city", searchValues.get(1));
        params.put("majorBusiness", searchValues.get(2));
    }

    @Override
    public String getPreviousId() {
        // The paging cursor is the last loaded user's id as a string; a null or empty list falls
        // back to the base value.
        return dataList != null && dataList.size() > 0 ? dataList.get(dataList.size() - 1).getUserId() + "" : super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.userList.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(SearchIndustryList list) {
        return new SearchIndustryAdapter(getActivity(), list.getList());
    }

}
