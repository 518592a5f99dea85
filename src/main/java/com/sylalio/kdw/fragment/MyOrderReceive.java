/*
 * Lists the orders the signed-in user has accepted, fetched from the myAcceptOrder endpoint with
 * the user's token and shown through ReceiveOrderAdapter. Loading starts as soon as the activity
 * is created. Tapping a row opens the order detail screen, with the row id passed as a long
 * orderId extra.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.adapter.ReceiveOrderAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.MyReceiveOrderList;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

/**
 * Description：己接单
 */
public class MyOrderReceive extends BaseListFragment<ReceiveOrderItem, MyReceiveOrderList> {

    private int selectedPosition;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        // 10 dp, converted to pixels, is used both as the divider height and as the top padding
        // above the first row.
        int divider = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(divider);
        listView.setPadding(0, divider, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                startActivity(newIntent(OrderDetailActivity.class).putExtra("orderId", id));
            }
        });
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    public String getPreviousId() {
        // Reports the orderId of the last loaded row as text, for example "37" when the list ends
        // with order 37. With no rows it defers to the base class.
        return dataList != null && dataList.size() > 0 ? dataList.get(dataList.size() - 1).getOrderId() + "" :
            super.getPreviousId();
    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.myAcceptOrder.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(MyReceiveOrderList source) {
        return new ReceiveOrderAdapter(getActivity(), source.getList());
    }
}
