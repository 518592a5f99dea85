/*
 * Shows the home tab's list of meets, filtered by a city tab and a type tab, and lets a logged-in
 * user open a meet, open their own meets or begin releasing a new one. The base list fragment
 * loads pages from the party-list URL with the city and type held in values. The load callbacks
 * here disable the release button and the filter bar while a load runs. Picking a filter replaces
 * texts and values and refreshes the list. EventBus events on the main thread patch the loaded
 * list in place: they insert a new meet, replace the meet last opened, or set its status to 0.
 */
package com.sylalio.kdw.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MeetDetailActivity;
import com.sylalio.kdw.activity.MyMeetActivity;
import com.sylalio.kdw.activity.ReleaseMeetActivity;
import com.sylalio.kdw.adapter.MeetListAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.MeetDetailUser;
import com.sylalio.kdw.bean.MeetItem;
import com.sylalio.kdw.bean.MeetList;
import com.sylalio.kdw.bean.event.TabMeetEvent;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.expandView.CityExpandView;
import com.sylalio.kdw.view.expandView.ExpandItemView;
import com.sylalio.kdw.view.expandView.ExpandTabView;
import com.sylalio.kdw.view.expandView.ListExpandView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：聚会
 *
 */
public class TabMeetFragment extends BaseListFragment<MeetItem, MeetList> implements ExpandTabView.OnItemSelectListener,
        CityExpandView.OnCitySelectListener, ListExpandView.OnItemClickListener {
    private TextView rightText;
    private TextView leftText;
    private TextView titleText;
    /**
     * Parallel lists with one entry per filter tab: index 0 is the city tab and index 1 is the
     * type tab. The values are sent as request parameters, and the texts are the labels that event
     * handling compares with city names.
     */
    private ArrayList<String> values;
    private ArrayList<String> texts;

    private ExpandTabView filterTabView;
    private ArrayList<ExpandItemView> popupViews;
    private CityExpandView cityView;
    private MsgDialogFragment completeInfoDialog;

    /**
     * List position of the meet last opened from this list. Events 2 and 3 use it to find the row
     * to patch, and they check the partyId first because the list may have changed since then.
     */
    private int selectedPosition;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab_meet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // addRequestParams reads values, so the filter bar must already have filled it before this
        // first request is built.
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        titleText = (TextView) findView(R.id.title);
        leftText = (TextView) findView(R.id.tv_left);
        rightText = (TextView) findView(R.id.tv_right);
        titleText.setText(R.string.meet_title);
        rightText.setText(R.string.meet_release);
        leftText.setText(R.string.meet_my);
        Drawable drawable = getResources().getDrawable(R.drawable.tab_add);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing unless
        // bounds are set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightText.setCompoundDrawables(null, drawable, null, null);
        rightText.setTextColor(getResources().getColor(R.color.app_red));
        rightText.setTextSize(11);

        Drawable drawable2 = getResources().getDrawable(R.drawable.tab_my_meet);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        leftText.setCompoundDrawables(null, drawable2, null, null);
        leftText.setTextColor(getResources().getColor(R.color.app_red));
        leftText.setTextSize(11);

        // Ten dp converted to pixels serves both as the gap between rows and as the top padding,
        // so the first row gets the same gap.
        int dividerHeight = CommonUtils.dpToPx(getActivity(), 10);
        listView.setDividerHeight(dividerHeight);
        listView.setPadding(0, dividerHeight, 0, 0);

        filterTabView = (ExpandTabView) findView(R.id.ex_tab_view);
        popupViews = new ArrayList<ExpandItemView>();
        cityView = new CityExpandView(getActivity());
        // The list is still empty, so the city view takes position 0, which matches values index
        // 0.
        cityView.setViewPosition(popupViews.size());// 设置item位置属性
        cityView.setOnCitySelectListener(this);// 设置选中城市的监听事件
        popupViews.add(cityView);// 加入筛选视图列表

        // The type options come from a string array and become tab 1, which matches values index
        // 1.
        addFilterFromArray(R.array.meet);
        filterTabView.setData(null, popupViews);
        filterTabView.setOnOnItemSelectListener(this);
        // The defaults are read from the tab view before any selection, so the first request
        // already carries a city and a type.
        values = filterTabView.getValues();
        texts = filterTabView.getTexts();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is ignored only when loadMoreContainer.a() is true and pull-to-refresh
                // is running at the same time; if either is false, the meet still opens.
                if (!loadMoreContainer.a() || !ptrFrame.isRefreshing()) {
                    if (ApplicationController.isLoggedIn()) {
                        MobclickAgent.onEvent(getContext(), "jhxq");
                        selectedPosition = position;
                        // The adapter's item id is cast to int and passed on as the partyId.
                        startActivity(newIntent(MeetDetailActivity.class).putExtra("partyId", (int) id));
                    } else {
                        startActivity(newIntent(LoginOrRegisterActivity.class));
                    }
                }
            }
        });
        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click first closes an open filter popup, before the login check runs.
        initViews();
        if (!ApplicationController.isLoggedIn()) {
            startActivity(newIntent(LoginOrRegisterActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.tv_right:
                    startRelease();
                    break;

                case R.id.tv_left:
                    MobclickAgent.onEvent(getContext(), "jh_wdjh");
                    startActivity(newIntent(MyMeetActivity.class));
                    break;

            }
        }
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        // values.get(1) needs at least two tabs, and setupListeners builds exactly the city tab
        // and the type tab.
        params.put("city", values.get(0));
        params.put("type", values.get(1));
    }

    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.partyList.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(MeetList data) {
        return new MeetListAdapter(getActivity(), data.getList());
    }

    private void startRelease() {
        MobclickAgent.onEvent(getContext(), "fq_1001");
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // getLoginUser is only reached here after onClick has confirmed isLoggedIn.
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // The newParty call is a check made before the release screen opens. On success the
        // release activity starts. Error code 020701 opens the complete-your-card dialog, and any
        // other error shows its message as a toast.
        VolleyHelper.request(ApiConfig.ApiPath.newParty.getUrl(), params, new VolleyHelper.ResponseCallback<MeetDetailUser>() {
            @Override
            public void onSuccess(MeetDetailUser result) {
                dismissProgressDialog();
                startActivity(newIntent(ReleaseMeetActivity.class));
            }

            @Override
            public void onError(String code, String msg) {
                dismissProgressDialog();
                if ("020701".equals(code)) {
                    showCompleteInfoDialog();
                } else {
                    showToast(msg);
                }
            }
        }, this);
    }

    private void showCompleteInfoDialog() {
        // The dialog is built once and reused, and the isAdded check keeps it from being shown
        // twice at the same time.
        if (completeInfoDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
            ((TextView) view.findViewById(R.id.tv_top)).setText("请先完善个人名片资料");
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissAllowingStateLoss closes the dialog without throwing if the
                    // fragment's state has already been saved.
                    completeInfoDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(BusinessCardEditActivity.class));
                }
            });
            // Only the OK button stays visible, so the dialog's one action is to go and edit the
            // business card.
            view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            completeInfoDialog = new MsgDialogFragment().setContent(view);
        }
        if (!completeInfoDialog.isAdded()) {
            completeInfoDialog.show(getChildFragmentManager(), "Attend");
        }
    }

    private void addFilterFromArray(int id) {
        ArrayList<String> mModels = new ArrayList<String>(Arrays.asList(getResources().getStringArray(id)));
        ListExpandView mFilterView = new ListExpandView(getContext());
        mFilterView.setAdapter(mModels);
        // Each view's position equals the list size before it is added, so tabs are numbered in
        // the order they are inserted.
        mFilterView.setViewPosition(popupViews.size());
        mFilterView.setOnListItemClickListener(this);
        popupViews.add(mFilterView);
    }

    //================================================================ 回调处理部分

    @Override
    protected void onLoadStart() {
        rightText.setEnabled(false);
        filterTabView.setEnabled(false);
    }

    @Override
    protected void onDataLoaded(boolean hasLoadedAllItems) {
        rightText.setEnabled(true);
        filterTabView.setEnabled(true);
    }

    @Override
    protected void onLoadFailed(String code, String msg) {
        // On a failure, the controls are re-enabled only if content or the empty view is already
        // showing; otherwise they stay disabled.
        if (contentShown || empty) {
            rightText.setEnabled(true);
            filterTabView.setEnabled(true);
        }
    }

    @Override
    public void onItemSelect(ArrayList<String> texts, ArrayList<String> values) {
        this.texts = texts;
        this.values = values;
        // refresh(true) reloads the list so that it uses the new city and type.
        refresh(true);
    }

    //================================================================ EventBus部分

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate and unregisters in onDestroy, so the two calls stay paired across
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabMeetEvent(TabMeetEvent event) {
        // Type 1 inserts a new meet, type 2 replaces the meet last opened, type 3 sets that meet's
        // status to 0, and any other type is ignored.
        switch (event.getType()) {
            case 1:
                // The city is matched by its label in texts, but the type is matched by its value.
                // For example, with values of "-1" and "-1" every new meet is inserted; with a
                // type value of "2", a meet of type 3 is skipped.
                if ((values.get(0).equals("-1") || texts.get(0).equals(event.getItem().getCityName()))
                        && (values.get(1).equals("-1") || values.get(1).equals(event.getItem().getType() + ""))) {
                    if (dataList == null) {
                        emptyImage.performLongClick();
                    } else {
                        // Inserting at the top shifts every row down by one, so selectedPosition
                        // can point to a different meet afterwards; this is why cases 2 and 3
                        // compare partyIds.
                        dataList.add(0, event.getItem());
                        getAdapter().notifyDataSetChanged();
                        if (empty) {
                            showContent();
                        }
                    }
                }
                break;
            case 2:
                // The size check keeps selectedPosition inside the list before the row is read.
                if (dataList != null && dataList.size() > selectedPosition && event.getItem().getPartyId() == dataList.get(selectedPosition).getPartyId()) {
                    dataList.remove(selectedPosition);
                    dataList.add(selectedPosition, event.getItem());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (dataList != null && dataList.size() > selectedPosition && event.getPartyId() == dataList.get(selectedPosition).getPartyId()) {
                    dataList.get(selectedPosition).setStatus(0);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Closes the filter popup and passes back whatever dismissPopup returns.
     */
    public boolean initViews() {
        return filterTabView.dismissPopup();
    }

    @Override
    public void onCitySelected(String cityName, int viewPosition) {
        // Each of these eight names sends its own analytics event id, and any other city sends
        // none.
        if ("北京".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_1");
        } else if ("天津".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_2");
        } else if ("上海".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_3");
        } else if ("重庆".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_4");
        } else if ("浙江省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_5");
        } else if ("江苏省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_6");
        } else if ("广东省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_7");
        } else if ("四川省".equals(cityName)) {
            MobclickAgent.onEvent(getContext(), "jh_8");
        }
    }

    /**
     * Changing the city needs no action here; filtering only reacts to onItemSelect.
     */
    @Override
    public void onCityChanged(String cityName, int viewPosition) {
    }

    @Override
    public void onItemClick2(String itemText, int viewPosition) {
        // Each of the three type labels sends its own analytics event, and any other label sends
        // none.
        if ("聚会".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "jh_jc");

        } else if ("交流会".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "jh_jlh");

        } else if ("其他".equals(itemText)) {
            MobclickAgent.onEvent(getContext(), "qt_1006");
        }
    }
}
