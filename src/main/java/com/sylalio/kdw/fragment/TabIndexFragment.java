/*
 * Shows the home tab: a header with a banner carousel, a grid of shortcuts and site-wide totals,
 * placed inside a pull-to-refresh ListView. It fills in the layout, endpoint, view setup and
 * binding overrides of BaseDataFragment. Startup and every pull call the inherited loadData. Each
 * IndexData result fills the totals, ends the refresh, starts a banner fetch and may show a
 * one-time promotion dialog. loadingBanner allows only one banner request at a time, and the
 * dialog is gated by the tab's hidden state and a stored preference flag.
 */
package com.sylalio.kdw.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.IndexTabAdapter;
import com.sylalio.kdw.activity.ContactsActivity;
import com.sylalio.kdw.activity.CreditServicesActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.MainActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.activity.SearchIndustryActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.IndexData;
import com.sylalio.kdw.bean.SlideImageList;
import com.sylalio.kdw.bean.event.MainActivityEvent;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.view.MyGridView;
import com.sylalio.kdw.view.SlideShowView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description:首页
 */
public class TabIndexFragment extends BaseDataFragment<IndexData> {

    private SlideShowView slideShow;
    private ImageView defaultBanner;
    private MyGridView gridView;

    private TextView dealMoneyText;
    private TextView dealMoneyUnitText;

    private TextView rebateText;
    private TextView rebateUnitText;

    private TextView registerUserText;
    private TextView registerUserUnitText;

    private TextView msgText;

    private LinearLayout headerView;

    private PtrClassicFrameLayout ptrFrame;
    private ListView listView;

    private MsgDialogFragment guideDialog;

    /**
     * Set by compareAndSet when a banner request starts and cleared in both callbacks, so
     * overlapping refreshes send at most one banner request.
     */
    private AtomicBoolean loadingBanner = new AtomicBoolean(false);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first data load starts here; after that, only pull-to-refresh calls loadData again.
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_tab_index;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.indexData.getUrl();
    }

    /**
     * Builds the list header by hand, wires pull-to-refresh and wires the grid and default-banner
     * taps; all page content lives in the header.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        ptrFrame = (PtrClassicFrameLayout) findView(R.id.list_ptr_frame);

        listView = (ListView) findView(R.id.list_index);

        headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_tab_index_head, null, false);

        slideShow = (SlideShowView) headerView.findViewById(R.id.banner);

        defaultBanner = (ImageView) headerView.findViewById(R.id.banner_default);

        gridView = (MyGridView) headerView.findViewById(R.id.gv_tab_index);

        msgText = (TextView) headerView.findViewById(R.id.tv_msg);

        dealMoneyText = (TextView) headerView.findViewById(R.id.tv_all_deal_money);
        dealMoneyUnitText = (TextView) headerView.findViewById(R.id.tv_all_deal_money_unit);

        rebateText = (TextView) headerView.findViewById(R.id.tv_all_rebate);
        rebateUnitText = (TextView) headerView.findViewById(R.id.tv_all_rebate_unit);

        registerUserText = (TextView) headerView.findViewById(R.id.tv_all_register_user);
        registerUserUnitText = (TextView) headerView.findViewById(R.id.tv_all_register_user_unit);

        listView.addHeaderView(headerView);
        // The list has no rows of its own; the ListView mainly gives ptrFrame a scrollable child
        // whose position decides when a pull can start.
        listView.setAdapter(null);

        // Horizontal drags, such as swiping the banner carousel, do not start a pull.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap logs a generic event and then a position-specific one; the positions
                // must match the order of the items IndexTabAdapter supplies.
                MobclickAgent.onEvent(getContext(), "banner_001");
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(getContext(), "fcpg_01");
                        startActivity(newIntent(CreditServicesActivity.class));
                        break;
                    case 1:
                        MobclickAgent.onEvent(getContext(), "clpg_02");
                        // Position 1 needs a logged-in user; otherwise the login or register
                        // screen opens instead.
                        if (!ApplicationController.isLoggedIn()) {
                            startActivity(newIntent(LoginOrRegisterActivity.class));
                        } else {
                            startActivity(newIntent(ReleaseOrderActivity.class));
                        }
                        break;
                    case 2:
                        MobclickAgent.onEvent(getContext(), "qyxy_03");
                        startActivity(newIntent(ContactsActivity.class));
                        break;
                    case 3:
                        MobclickAgent.onEvent(getContext(), "zth_04");
                        startActivity(newIntent(SearchIndustryActivity.class));
                        break;
                    case 4:
                        MobclickAgent.onEvent(getContext(), "zdz_05");
                        Intent intent4 = newIntent(MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings the existing MainActivity back to the
                        // front rather than stacking a new one; the "checkTab" extra names the tab
                        // to select.
                        intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent4.putExtra("checkTab", R.id.rb_circle);
                        intent4.putExtra("contacts", "1603");
                        startActivity(intent4);
                        break;
                    case 5:
                        MobclickAgent.onEvent(getContext(), "zjh_06");
                        Intent intent5 = newIntent(MainActivity.class);
                        intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent5.putExtra("checkTab", R.id.rb_meet);
                        startActivity(intent5);
                        break;
                }
            }
        });
        gridView.setAdapter(new IndexTabAdapter(getActivity()));

        // The placeholder banner, shown until a non-empty banner list arrives, opens a fixed web
        // page and sets "isPost" to false.
        defaultBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = newIntent(WebviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", "http://mp.weixin.qq.com/s?__biz=MzAwMzEzOTE4OQ==&mid=401173798&idx=1&sn=d39f133b7de557d2b06954d5f285b01f#rd");
                intent.putExtra("isPost", false);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void bindData(IndexData data) {

        double totalAmount = data.getTotalAmount();
        // Amounts below 1 keep two decimals (0.456 becomes "0.46"); larger ones are floored to a
        // whole number (1234.9 becomes "1234"). Formatting follows the default locale.
        if (totalAmount < 1) {
            dealMoneyText.setText(String.format("%.2f", totalAmount));
        } else {
            dealMoneyText.setText(String.format("%.0f", Math.floor(totalAmount)));
        }
        dealMoneyUnitText.setText(getString(R.string.main_tab_index_all_deal_money_unit));

        // Concatenating with "" turns the counts into text for setText.
        rebateText.setText(data.getTotalOrder() + "");
        rebateUnitText.setText(getString(R.string.main_tab_index_all_rebate_unit));

        registerUserText.setText(data.getTotalUser() + "");
        registerUserUnitText.setText(getString(R.string.main_tab_index_all_register_user_unit));

        // Ends the pull spinner once index data has bound; the banner callbacks call
        // refreshComplete again.
        ptrFrame.refreshComplete();

        loadBanner();

        showGuideDialog();

    }

    /**
     * Mirrors the last onHiddenChanged value; it starts false, so the tab counts as visible until
     * it is hidden.
     */
    private boolean hidden = false;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (dataLoaded) {
            showGuideDialog();
        }
    }

    /**
     * Shows the promotion dialog only if this fragment has not created one yet, the tab is visible
     * and the "guide_view_tab_index_3" flag is still false.
     */
    private void showGuideDialog() {

        if (guideDialog == null && !hidden && !PreferenceHelper.getBoolean(getContext(), "guide_view_tab_index_3", false)) {

            View child = getLayoutInflater(null).inflate(R.layout.dialog_index_ad, null);
            child.findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users get a web page built from the user's mobile number;
                    // otherwise a MainActivityEvent of type 5 is posted to the event bus. The
                    // dialog closes either way.
                    if (ApplicationController.isLoggedIn()) {
                        Intent intent = newIntent(WebviewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("url", ApiConfig.getPageUrl("apiAccount/recommendFriend?mobile=" + ApplicationController.getLoginUser().getUserMoblie()));
                        intent.putExtra("isPost", false);
                        startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new MainActivityEvent(5));
                    }
                    // guideDialog is assigned before show, so it is already set when either click
                    // can happen.
                    guideDialog.dismissAllowingStateLoss();
                }
            });
            child.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideDialog.dismissAllowingStateLoss();
                }
            });

            guideDialog = new MsgDialogFragment().setContent(child);
            Bundle args = new Bundle();
            // The dialog style goes in through the fragment arguments under "dialogStyle".
            args.putInt("dialogStyle", R.style.dialog_transparent_dim_no_bg);
            guideDialog.setArguments(args);
            // The flag is written on any dismissal, by the image or the close button, so the
            // dialog never appears again, even on later launches.
            guideDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PreferenceHelper.putBoolean(getContext(), "guide_view_tab_index_3", true);
                }
            });
            guideDialog.show(getChildFragmentManager(), "guideView");
        }
    }

    /**
     * Starts a banner request only if none is pending; overlapping calls return at once without a
     * request.
     */
    private void loadBanner() {
        if (loadingBanner.compareAndSet(false, true)) {
            VolleyHelper.request(ApiConfig.ApiPath.bannerPicList.getUrl(), new VolleyHelper.ResponseCallback<SlideImageList>() {
                @Override
                public void onSuccess(SlideImageList data) {
                    // Only a non-empty list replaces the placeholder and fills the carousel;
                    // otherwise the default banner stays visible.
                    if (data.getBannerPicList().size() > 0) {
                        defaultBanner.setVisibility(View.GONE);
                        slideShow.setSlideImages(data.getBannerPicList());
                        ptrFrame.refreshComplete();
                    }
                    // An empty list ends the request too, so a later refresh asks again.
                    loadingBanner.set(false);
                }

                @Override
                public void onError(String errorCode, String msg) {
                    // On error the placeholder banner stays, and the flag is cleared so the next
                    // refresh can retry.
                    ptrFrame.refreshComplete();
                    loadingBanner.set(false);
                }
            }, TabIndexFragment.this);
        }
    }

}
