/*
 * Pages through the accounts the logged-in user has invited and shows how many are listed.
 * loadFirstPage starts loading. The overrides supply the request URL, the token parameter and the
 * adapter, and keep the count label up to date after each load.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.InviteAccountAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.InviteAccount;
import com.sylalio.kdw.bean.InviteAccountList;
import com.sylalio.kdw.component.ApiConfig;

import java.util.Map;

/**
 * 被推荐人列表
 */
public class RecommendListFragment extends BaseListFragment<InviteAccount, InviteAccountList> {
    private TextView countView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_friend_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated so the view is in place before the first page is
        // requested.
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        countView = (TextView) findView(R.id.tv_account_count);
        // The label starts at 0 until data arrives.
        countView.setText(getString(R.string.invite_list_account_name, 0));
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    public String getPreviousId() {
        // This only defers to the base class, so the paging key is unchanged.
        return super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.myInvite.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(InviteAccountList data) {
        // The adapter is built from the list carried in the response.
        return new InviteAccountAdapter(getActivity(), data.getList());
    }

    @Override
    protected void onDataLoaded(boolean refresh) {
        // The count is the number of rows held in dataList at this moment; no server-side total is
        // read here.
        countView.setText(getString(R.string.invite_list_account_name, dataList.size()));
    }
}
