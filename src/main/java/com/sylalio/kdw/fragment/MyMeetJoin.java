/*
 * Lists the parties the user signed up for. Tapping one opens its detail with isMyMeetRelease
 * true, so a withdrawal there comes back as a MyMeeJoinEvent of type 1 when the detail screen is
 * destroyed. The fragment listens on EventBus from onCreate to onDestroy and, on that event, drops
 * the tapped row if it still holds the same party.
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
import com.sylalio.kdw.bean.MyMeetJoinList;
import com.sylalio.kdw.bean.event.MyMeeJoinEvent;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.util.CommonUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMeetJoin extends BaseListFragment<MeetItem, MyMeetJoinList> {

    /**
     * The row last tapped; the event handler takes it to be the party that was opened.
     */
    private int clickedPosition;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        int space = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDividerHeight(space);
        listView.setPadding(0, space, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition = position;
                // The adapter's item id is used as the party id.
                startActivity(newIntent(MeetDetailActivity.class).putExtra
                        ("partyId", (int) id).putExtra("isMyMeetRelease", true));
            }
        });
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.myAttendParty.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(MyMeetJoinList result) {
        return new MeetListAdapter(getActivity(), result.getList());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while visible, so it can receive
        // the event posted when the detail screen closes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myMeetJoinEvent(MyMeeJoinEvent event) {
        switch (event.getType()) {
            case 1:
                // 取消报名后从列表中移除
                if (dataList != null && dataList.size() > clickedPosition && event.getPartyId() == dataList
                        .get(clickedPosition).getPartyId()) {
                    dataList.remove(clickedPosition);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

}
