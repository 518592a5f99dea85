/*
 * Shows a paged list of orders that the user can grab, filtered by four dropdown tabs, and keeps
 * that list in step with order events from other screens. setupListeners builds the tabs, and
 * their values feed the request parameters. A filter change calls refresh(true), and the load
 * callbacks disable the header buttons and filter bar while a request runs. EventBus events,
 * delivered on the main thread, insert, remove, replace or update rows in dataList. They find the
 * row by the last clicked position, checked against its order id. The city and list selection
 * callbacks only send analytics events.
 */
package com.sylalio.kdw.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.ReceiveOrderAdapter;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MyOrderActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.bean.ReceiveOrderList;
import com.sylalio.kdw.bean.event.TabOrderRobEvent;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.expandView.CityExpandView;
import com.sylalio.kdw.view.expandView.ExpandItemView;
import com.sylalio.kdw.view.expandView.ExpandTabView;
import com.sylalio.kdw.view.expandView.ListExpandView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 抢单列表的显示和刷新
 */
public class TabOrderRob extends BaseListFragment<ReceiveOrderItem, ReceiveOrderList> implements ExpandTabView.OnItemSelectListener, CityExpandView.OnCitySelectListener, ListExpandView.OnItemClickListener {
    private ExpandTabView expandTabView;
    private ArrayList<ExpandItemView> dropdownViews; //可更新筛选条件
    private ArrayList<String> tabValues, tabTexts; //筛选
    private CityExpandView cityTabView;
    private TextView myOrderText, releaseOrderText;
    private TextView titleText;
    /**
     * Index of the last row tapped to open its detail screen. Event types 2 to 4 act on this row,
     * and only if its order id still matches the event.
     */
    private int selectedPosition;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab_order_rob, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage(); //加载第一页
    }

    /**
     * 使用adapter填充listView
     *
     * @param list {@link ReceiveOrderList}列表数据
     * @return adapter
     */
    @Override
    protected BaseAdapter createAdapter(ReceiveOrderList list) {
        return new ReceiveOrderAdapter(getActivity(), list.getList());
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // The indexes follow the tab order built in setupListeners: 0 is from rob_2, 1 from rob_1,
        // 2 is the city view and 3 is from rob_3. tabValues must already be set by setupListeners.
        params.put("isPrice", tabValues.get(0));
        params.put("status", tabValues.get(1));
        params.put("city", tabValues.get(2));
        params.put("type", tabValues.get(3));
    }

    @Override
    public String getPreviousId() {
        // The paging cursor is the order id of the last loaded row, as a string. For example, a
        // last row with orderId 512 gives "512". A null or empty list falls back to the base
        // value.
        return dataList != null && dataList.size() > 0 ? dataList.get(dataList.size() - 1).getOrderId() + "" : super.getPreviousId();
    }

    @Override
    protected void setupListeners() {
        titleText = (TextView) findView(R.id.title);//主tab页标题
        myOrderText = (TextView) findView(R.id.tv_left); //我的抢单
        releaseOrderText = (TextView) findView(R.id.tv_right); //我要发单
        titleText.setText(getString(R.string.rob_title));
        releaseOrderText.setText(getString(R.string.rob_release_order));
        myOrderText.setText(getString(R.string.rob_my_order));
        releaseOrderText.setOnClickListener(this);
        myOrderText.setOnClickListener(this);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tab_add);//添加tab按钮的图片
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first; without them the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        releaseOrderText.setCompoundDrawables(null, drawable, null, null);
        releaseOrderText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_red));
        releaseOrderText.setTextSize(11);
        Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.tab_my_order);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        myOrderText.setCompoundDrawables(null, drawable1, null, null);
        myOrderText.setTextColor(ContextCompat.getColor(getContext(), R.color.app_red));
        myOrderText.setTextSize(11);

        // 10dp is converted to pixels once and used both as the divider height and as the top
        // padding. This gives the first card the same gap above it as the gap between cards.
        int dividerHeight = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(dividerHeight);
        listView.setPadding(0, dividerHeight, 0, 0);
        expandTabView = (ExpandTabView) findView(R.id.ex_tab_view); //筛选列表对象
        dropdownViews = new ArrayList<>();
        addTabFromArray(R.array.rob_2);
        addTabFromArray(R.array.rob_1);
        cityTabView = new CityExpandView(getActivity());
        // Each dropdown's position is the count of views added before it. After the two list tabs
        // this is 2, which is why tabValues.get(2) and tabTexts.get(2) hold the city.
        cityTabView.setViewPosition(dropdownViews.size());
        cityTabView.setOnCitySelectListener(this);
        dropdownViews.add(cityTabView);
        addTabFromArray(R.array.rob_3);
        expandTabView.setData(null, dropdownViews);
        expandTabView.setOnOnItemSelectListener(this);
        // These lists are indexed like dropdownViews and are read by addRequestParams and by the
        // event filter in tabOrderEvent.
        tabValues = expandTabView.getValues(); //筛选值
        tabTexts = expandTabView.getTexts(); //筛选标题

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //设置监听事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored unless both loadMoreContainer.a() and ptrFrame.isRefreshing() return
                // false.
                if (!loadMoreContainer.a() && !ptrFrame.isRefreshing()) { //判别是否加载完成
                    MobclickAgent.onEvent(getContext(), "dzxq"); //加载完成后点击进入订单详情
                    // The position is stored before the detail screen opens, so events sent back
                    // from it can find this row. The adapter's row id is sent as orderId.
                    selectedPosition = position;
                    startActivity(newIntent(OrderDetailActivity.class).putExtra("orderId", id));
                }
            }
        });
    }

    /**
     * Wraps one string array in a list dropdown. It takes the next index and appends itself, so
     * the call order decides each tab's index.
     */
    private void addTabFromArray(int arrayId) {
        ArrayList<String> itemList2 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(arrayId))); //下拉框中子选项内容
        ListExpandView listExpandView2 = new ListExpandView(getContext()); //自定义的列表修改View
        listExpandView2.setAdapter(itemList2);
        listExpandView2.setViewPosition(dropdownViews.size());
        listExpandView2.setOnListItemClickListener(this); //每个筛选的切换
        dropdownViews.add(listExpandView2);

    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.orderList.getUrl();
    }

    // 筛选值的获取，同时重新刷新
    @Override
    public void onItemSelect(ArrayList<String> texts, ArrayList<String> values) {
        // The new lists replace the old ones, so the next request and later insert events use the
        // new selection; refresh(true) then reloads.
        tabValues = values; //筛选的值
        tabTexts = texts; //筛选的标题
        refresh(true); //若筛选选项更改了，再次刷新
    }

    @Override
    protected void onLoadStart() { //不可点击
        // The header buttons and the filter bar stay disabled while a request runs, so the filters
        // cannot change mid-load.
        releaseOrderText.setEnabled(false);
        myOrderText.setEnabled(false);
        expandTabView.setEnabled(false);
    }

    @Override
    protected void onDataLoaded(boolean noData) { //加载完成后可点击
        releaseOrderText.setEnabled(true);
        myOrderText.setEnabled(true);
        expandTabView.setEnabled(true);
    }

    @Override
    protected void onLoadFailed(String errMsg, String errCode) {
        // After a failure the controls are enabled again only if content or the empty state is
        // showing; otherwise they stay disabled.
        if (contentShown || empty) { //没有数据和加载出错时可点击
            releaseOrderText.setEnabled(true);
            myOrderText.setEnabled(true);
            expandTabView.setEnabled(true);
        }
    }

    //检测是否隐藏，若全部隐藏，不需要执行相关操作
    public boolean initViews() {
        // Returns the result of dismissPopup; it is called on every click so that an open dropdown
        // closes first.
        return expandTabView.dismissPopup();
    }


    @Override
    public void onClick(View v) {
        initViews(); //若全部隐藏，不执行tab等相关内容
        super.onClick(v);
        // Without a login, either header button opens the login screen instead of its own target.
        if (!ApplicationController.isLoggedIn()) { //未登录直接打开登录界面
            startActivity(newIntent(LoginOrRegisterActivity.class));
        } else { //若登录，查询我的、我要发单
            switch (v.getId()) {
                case R.id.tv_left:
                    MobclickAgent.onEvent(getContext(), "wddz_08_03");
                    startActivity(newIntent(MyOrderActivity.class).putExtra("isTab", true));
                    break;
                case R.id.tv_right:
                    MobclickAgent.onEvent(getContext(), "wysd_08_02");
                    startActivity(newIntent(ReleaseOrderActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the fragment receiving events for
        // its whole lifetime, even when not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabOrderEvent(TabOrderRobEvent tabOrderRobEvent) {
        // Type 1 inserts a new order, 2 removes the clicked row, 3 replaces it with the event's
        // item, and 4 sets its status.
        switch (tabOrderRobEvent.getType()) {
            case 1:
                //最新发单，加入到订单列表tab的第一个。
                ReceiveOrderItem item = tabOrderRobEvent.getItem();
                // "-1" means "all" for a tab. The city is matched by its shown text against the
                // item's city name, while status and type are matched by value. Example: status
                // "-1" and type "3" accept an item of any status with type 3, and reject one with
                // type 2.
                if ((tabValues.get(2).equals("-1") || tabTexts.get(2).equals(item.getCityName())) && //全国选中 或 城市相符
                        (tabValues.get(1).equals("-1") || tabValues.get(1).equals(item.getStatus() + "")) && //全部状态 或 状态id相同
                        (tabValues.get(3).equals("-1") || tabValues.get(3).equals(item.getType() + ""))) { //全部类型 或 类型id相同
                    // With no loaded list, the item is not inserted and a long click is performed
                    // on the empty image instead.
                    if (dataList == null) { //未加载成功
                        emptyImage.performLongClick();
                        return;
                    }
                    // Inserting at the top shifts every row down by one, so selectedPosition may
                    // now point at a different order. The order id check in the other cases stops
                    // those from acting on the wrong row.
                    dataList.add(0, item); //加到第0位
                    adapter.notifyDataSetChanged(); //根据数据源动态改变View的显示信息
                    if (empty) { //没有数据
                        // The first insert into an empty list switches from the empty view to the
                        // list.
                        showContent(); //重新加载内容
                    }
                }
                break;
            case 2:
                //去除已接单，接单id等于当前订单id，在显示的列表中移除
                if (dataList == null || dataList.size() <= selectedPosition || tabOrderRobEvent.getOrderID() != dataList.get(selectedPosition).getOrderId()) {
                    return;
                }
                dataList.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                //刷新单一item
                if (dataList == null || dataList.size() <= selectedPosition || tabOrderRobEvent.getOrderID() != dataList.get(selectedPosition).getOrderId()) {
                    return;
                }
                dataList.remove(selectedPosition);
                // Replaces the row by removing it and adding the event's item at the same index.
                dataList.add(selectedPosition, tabOrderRobEvent.getItem());
                adapter.notifyDataSetChanged();
                break;
            case 4:
                //更新当前订单的状态
                if (dataList == null || dataList.size() <= selectedPosition || tabOrderRobEvent.getOrderID() != dataList.get(selectedPosition).getOrderId()) {
                    return;
                }
                // Only the status field of the existing item changes; the rest of the row stays as
                // loaded.
                dataList.get(selectedPosition).setStatus(tabOrderRobEvent.getState());
                adapter.notifyDataSetChanged();
                break;
        }

    }

    //友盟选中的事件统计
    @Override
    public void onCitySelected(String cityName, int times) {
        // Only the listed names send an analytics event; any other city sends none, and times is
        // not used.
        if ("全国".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qg_08_11");
        } else if ("北京".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_1");
        } else if ("天津".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_2");
        } else if ("上海".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_3");
        } else if ("重庆".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_4");
        } else if ("浙江省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_5");
        } else if ("江苏省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_6");
        } else if ("广东省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_7");
        } else if ("四川省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "qd_8");
        }
    }

    @Override
    public void onCityChanged(String cityName, int times) {

    }

    //item单击事件
    @Override
    public void onItemClick2(String itemText, int position) {
        // Each listed filter text sends its own analytics event; position is not used, and
        // unlisted texts send nothing.
        if ("车辆质押".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "cd_0819");
        } else if ("房产抵押".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "fd_0818");
        } else if ("过桥垫资".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "gqdz_0821");
        } else if ("信用贷".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "xyd_0820");
        } else if ("其他".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qt_0822");
        } else if ("全部状态".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qbzt_08_07");
        } else if ("发起中".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "fqz_08_08");
        } else if ("洽谈中".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qtz_08_09");
        } else if ("已完成".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "yjs_08_10");
        } else if ("已撤单".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "yjs_08_11");
        } else if ("价格单".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qd_jgd");
        } else if ("全部单子".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qd_qbdz");
        }

    }


}
