/*
 * Lists the invite rewards the logged-in user has earned and shows their total amount.
 * loadFirstPage starts loading. The overrides supply the URL, the token parameter and the adapter.
 * createAdapter also refreshes the total label from each response it receives.
 */
package com.sylalio.kdw.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.InviteRewardAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.InviteReward;
import com.sylalio.kdw.bean.InviteRewardList;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

/**
 * 推荐奖金列表
 */
public class RecommendRewardFragment extends BaseListFragment<InviteReward, InviteRewardList> {

    private TextView totalAmountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_reward_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated so the list view exists before the first page is
        // requested.
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        totalAmountView = (TextView) findView(R.id.tv_amount);
        // "0.00" is a placeholder shown until the first response fills in the real total.
        totalAmountView.setText(getString(R.string.invite_reward_list_total_amount, "0.00"));
        // The list gets a 1-pixel divider in the app's divider color.
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.devide_color)));
        listView.setDividerHeight(1);
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    public String getPreviousId() {
        // Defers to the base class, so paging works as it does for other lists.
        return super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.invitedRewardInfo.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(InviteRewardList data) {
        // The total comes from the response's own totalAmount rather than a sum of rows, and is
        // rewritten on each call to createAdapter.
        totalAmountView.setText(getString(R.string.invite_reward_list_total_amount, CommonUtils.formatGroupedTwoDecimals(data.getTotalAmount())));
        return new InviteRewardAdapter(getActivity(), data.getList());
    }
}
