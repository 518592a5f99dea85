/*
 * Lists the orders the signed-in user has published, fetched from the mySupplyOrder endpoint with
 * the user's token, and patches that list when the order detail screen reports a change. A tap
 * stores the row position and opens the detail screen with the orderId and an isMyOrderRelease
 * flag. EventBus events, delivered on the main thread, are then matched against that stored row by
 * orderId. Whenever rows exist, the base class's previous id is replaced by the last loaded
 * orderId.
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
import com.sylalio.kdw.bean.MyReleaseOrderList;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.bean.event.MyOrderReleaseEvent;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 己发布
 */
public class MyOrderRelease extends BaseListFragment<ReceiveOrderItem, MyReleaseOrderList> {

    /**
     * Last tapped row. Each event branch first checks that it is below the list size and that the
     * row's orderId equals the event's, so an event for another order leaves the list alone.
     */
    private int selectedPosition;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        int divider = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(divider);
        listView.setPadding(0, divider, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                startActivity(newIntent(OrderDetailActivity.class).putExtra("orderId", id).putExtra("isMyOrderRelease", true));
            }
        });
    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.mySupplyOrder.getUrl();
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy, so the subscription covers the fragment's
        // full lifetime, including time spent behind the detail screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected BaseAdapter createAdapter(MyReleaseOrderList source) {
        return new ReceiveOrderAdapter(getActivity(), source.getList());
    }

    @Override
    public String getPreviousId() {
        // Example: rows ending with order 88 yield "88". An empty or missing list falls back to
        // the base value.
        return dataList != null && dataList.size() > 0 ? dataList.get(dataList.size() - 1).getOrderId() + "" :
            super.getPreviousId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myOrderReleaseEvent(MyOrderReleaseEvent event) {
        // Type 2 drops the row, type 3 puts the event's item in its place at the same position,
        // and type 4 copies the event's state into the row. Other types change nothing. Each
        // branch notifies the adapter so the list redraws.
        switch (event.getType()) {
            case 2://撤销成功
                if (dataList != null && dataList.size() > selectedPosition && event.getOrderID() == dataList.get(selectedPosition).getOrderId()) {
                    dataList.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3://修改后重新发布
                if (dataList != null && dataList.size() > selectedPosition && event.getOrderID() == dataList.get(selectedPosition).getOrderId()) {
                    dataList.remove(selectedPosition);
                    dataList.add(selectedPosition, event.getItem());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4://抢单状态发生变化
                if (dataList != null && dataList.size() > selectedPosition && event.getOrderID() == dataList.get(selectedPosition).getOrderId()) {
                    dataList.get(selectedPosition).setStatus(event.getState());
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
