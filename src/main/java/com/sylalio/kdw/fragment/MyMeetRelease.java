/*
 * Shows the signed-in user's own published meets as a list loaded from the myParty endpoint with
 * the user's token, and keeps that list in step with changes made elsewhere. A tap records the row
 * position and opens the detail screen. Result events then arrive through EventBus on the main
 * thread and are applied to that same row, or to the top of the list for a newly published meet.
 * The subscription runs from onCreate to onDestroy, so events posted while the detail screen is in
 * front still reach the fragment.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sylalio.kdw.activity.MeetDetailActivity;
import com.sylalio.kdw.adapter.MeetListAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.MeetItem;
import com.sylalio.kdw.bean.MyMeetReleaseList;
import com.sylalio.kdw.bean.event.MyMeetReleaseEvent;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMeetRelease extends BaseListFragment<MeetItem, MyMeetReleaseList> {

    /**
     * Row position of the last tap. Event handlers reuse it only after checking that it is below
     * the list size and that the row's partyId matches the event.
     */
    private int selectedPosition;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        // 10 dp, converted to pixels, serves as both the gap between rows and the space above the
        // first row.
        int divider = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(divider);
        listView.setPadding(0, divider, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // The long row id is narrowed to an int for the partyId extra, and isMyMeetRelease
                // is set true for every tap from this list.
                startActivity(newIntent(MeetDetailActivity.class).putExtra("partyId", (int) id).putExtra("isMyMeetRelease", true));
            }
        });
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    protected String getRequestUrl() {
        return ApiPath.myParty.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(MyMeetReleaseList source) {
        return new MeetListAdapter(getActivity(), source.getList());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myMeetReleaseEvent(MyMeetReleaseEvent event) {
        // Types other than 1, 2 and 3 are ignored. Example: a type 2 event for partyId 12 replaces
        // row 3 only if the user last tapped row 3 and that row still holds partyId 12.
        switch (event.getType()) {
            case 1://发布成功
                if (dataList == null) {//原来的数据是空的，模拟触发一次首次加载事件
                    // The new item is not inserted by hand here; instead a long click on the
                    // empty-state image is simulated.
                    emptyImage.performLongClick();
                } else {//加入list中
                    dataList.add(0, event.getItem());
                    adapter.notifyDataSetChanged();
                    // If the list had been empty before this insert, the content view is brought
                    // back in place of the empty state.
                    if (empty) showContent();
                }
                break;
            case 2://修改成功
                if (dataList != null && dataList.size() > selectedPosition && event.getItem().getPartyId() == dataList.get(selectedPosition).getPartyId()) {
                    dataList.remove(selectedPosition);
                    dataList.add(selectedPosition, event.getItem());//重新写入list
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3://取消成功
                if (dataList != null && dataList.size() > selectedPosition && event.getPartyId() == dataList.get(selectedPosition).getPartyId()) {
                    dataList.get(selectedPosition).setStatus(0);//修改状态直接刷新页面
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
