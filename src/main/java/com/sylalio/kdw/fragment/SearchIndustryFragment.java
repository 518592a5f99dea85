/*
 * Shows a user list filtered by three dropdown tabs, left to right: a list tab sent as
 * companyType, a city picker sent as city, and a second list tab sent as majorBusiness.
 * setupListeners builds the tabs in that order, giving each view its index as position, and
 * addRequestParams reads selectedValues by those same indexes 0, 1 and 2. A final choice in the
 * tabs replaces selectedValues and refreshes the list, and the tab bar stays disabled while a load
 * runs. The search icon forwards the current values to the user search screen, a row tap opens the
 * business card for that row's id, and some picks are also logged as analytics events.
 */
package com.sylalio.kdw.fragment;

import android.content.Intent;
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

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.UserSearchActivity;
import com.sylalio.kdw.adapter.SearchIndustryAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.SearchIndustryItem;
import com.sylalio.kdw.bean.SearchIndustryList;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.expandView.CityExpandView;
import com.sylalio.kdw.view.expandView.ExpandItemView;
import com.sylalio.kdw.view.expandView.ExpandTabView;
import com.sylalio.kdw.view.expandView.ListExpandView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 行业圈搜索页面
 */
public class SearchIndustryFragment extends BaseListFragment<SearchIndustryItem, SearchIndustryList>
        implements ExpandTabView.OnItemSelectListener,
        CityExpandView.OnCitySelectListener, ListExpandView.OnItemClickListener{

    private ImageView searchButton;
    private TextView titleText;
    private ImageView backButton;
    private ExpandTabView expandTabView;
    /**
     * Current value of each tab, in tab order; replaced as a whole by onItemSelect.
     */
    private ArrayList<String> selectedValues; // 选中参数
    /**
     * Tab views in display order; each view's position is set to its index here just before it is
     * added.
     */
    private ArrayList<ExpandItemView> expandViews;
    private CityExpandView cityView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_search_industry, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The first page request reads selectedValues, which setupListeners fills from the tab
        // view.
        loadFirstPage();
    }

    @Override
    protected void setupListeners()
    {
        titleText = (TextView) findView(R.id.title);
        searchButton = (ImageView) findView(R.id.search);
        backButton = (ImageView) findView(R.id.back);
        titleText.setText(getString(R.string.search_industry_title));

        // A 10 dp top padding converted to pixels, e.g. 30 px at a density of 3.
        int padding = CommonUtils.dpToPx(getActivity(), 10.0F);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.app_gray)));
        listView.setDividerHeight(1);
        listView.setPadding(0, padding, 0, 0);

        expandTabView = (ExpandTabView)findView(R.id.ex_tab_view);
        expandViews = new ArrayList<>();
        // The order of these three additions fixes the indexes 0, 1 and 2 that addRequestParams
        // reads.
        addListExpandView(R.array.search_1);

        // 城市选择控件
        cityView = new CityExpandView(getActivity());
        // The city view gets position 1, the list size after the first list tab.
        cityView.setViewPosition(expandViews.size());
        cityView.setOnCitySelectListener(this);
        expandViews.add(cityView);
        // 下面是剩下的list选择
        addListExpandView(R.array.search_2);

        expandTabView.setData(null, expandViews);
        expandTabView.setOnOnItemSelectListener(this);
        // Initial values are read from the tab view before any selection is made.
        selectedValues = expandTabView.getValues();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
            {
                Intent businessIntent = newIntent(BusinessCardActivity.class);
                // The adapter's item id is used as the user id, narrowed from long to int.
                businessIntent.putExtra("userId", (int)id);
                startActivity(businessIntent);
            }
        });
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId()){
            case R.id.search:
                // Logs the search tap, then hands the current tab values to the search screen.
                MobclickAgent.onEvent(getContext(), "zth_04_04");
                startActivity(newIntent(UserSearchActivity.class)
                        .putStringArrayListExtra("searchValues", selectedValues));
                break;
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void addRequestParams(Map<String, String> params)
    {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // likeSearch is always empty here; filtering comes only from the three tab values.
        params.put("likeSearch", "");
        // 从左到右顺序
        // 公司类型；城市；主营业务；
        params.put("companyType", selectedValues.get(0));
        params.put("city", selectedValues.get(1));
        params.put("majorBusiness", selectedValues.get(2));
    }

    @Override
    protected String getRequestUrl()
    {
        return ApiConfig.ApiPath.userList.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(SearchIndustryList list)
    {
        return new SearchIndustryAdapter(getActivity(), list.getList());
    }

    private void addListExpandView(int arrayResId)
    {
        ArrayList<String> values = new ArrayList(
                Arrays.asList(getResources().getStringArray(arrayResId)));
        ListExpandView listExpandView = new ListExpandView(getContext());
        listExpandView.setAdapter(values);
        listExpandView.setViewPosition(expandViews.size());
        listExpandView.setOnListItemClickListener(this);
        expandViews.add(listExpandView);
    }

    @Override
    protected void onLoadStart()
    {
        // The tab bar is disabled while a page loads and enabled again when loading ends, whether
        // or not it succeeded.
        expandTabView.setEnabled(false);
    }

    @Override
    protected void onDataLoaded(boolean success)
    {
        expandTabView.setEnabled(true);
    }

    /**
     * 最终选择监听
     * @param positions 索引列表
     * @param values 值列表
     */
    @Override
    public void onItemSelect(ArrayList<String> positions, ArrayList<String> values)
    {
        // Adopts the tab view's new values and refreshes the list so the next request uses them.
        selectedValues = values;
        refresh(true);
    }

    @Override
    public void onCitySelected(String cityCode, int cityViewPosition)
    {
        // Only choosing "全国" logs an event; other cities log nothing here.
        if("全国".equals(cityCode))
        {
            MobclickAgent.onEvent(getContext(), "zth_04_02"); // 友盟统计
        }
    }

    /**
     * Province changes need no handling here.
     */
    @Override
    public void onCityChanged(String provinceName, int cityViewPosition)
    {

    }

    @Override
    public void onItemClick2(String item, int position)
    {
        // Only the two "all" entries of the list tabs are logged, each under its own event id.
        if("全部行业".equals(item))
        {
            MobclickAgent.onEvent(getContext(), "zth_04_01"); // 友盟统计
        }
        else if("全部业务".equals(item))
        {
            MobclickAgent.onEvent(getContext(), "zth_04_03"); // 友盟统计
        }
    }

}
