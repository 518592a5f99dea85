/*
 * Lists the users the current user follows, page by page from the follow endpoint, and each row
 * opens that user's business card. Requests carry the login token and, when the screen was opened
 * from a message, that message's id as readMessageId. Each following page is keyed by the last
 * loaded item's beFollowId.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.adapter.RelationAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.RelationItem;
import com.sylalio.kdw.bean.RelationOrderFollowList;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

/**
 * 关注用户列表
 */
public class MyFollowFragment extends BaseListFragment<RelationItem, RelationOrderFollowList> {

    private String messageId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        if (getArguments() != null) {
            // Keeps the current value when the argument is missing.
            messageId = getArguments().getString("messageId", messageId);
        }
        // 10 dp serves as both the gap between rows and the list's top padding.
        int space = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(space);
        listView.setPadding(0, space, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(newIntent(BusinessCardActivity.class).putExtra
                        ("userId", (int) id));
            }
        });
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        if (!TextUtils.isEmpty(messageId)) {
            params.put("readMessageId", messageId);
        }
    }

    @Override
    public String getPreviousId() {
        // Paging cursor. For example, if the last loaded item has beFollowId 203, this returns
        // "203". With no data loaded, the base class default applies.
        if (dataList != null && dataList.size() > 0)
            return dataList.get(dataList.size() - 1).getBeFollowId() + "";
        return super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.myFollow.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(RelationOrderFollowList result) {
        return new RelationAdapter(getActivity(), result.getList());
    }

}
