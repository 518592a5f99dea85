/*
 * Shows the logged-in user's account detail entries as a paged, pull-to-refresh list built on
 * BaseListFragment. This class supplies the request URL, adds the OAuth token as a request
 * parameter and builds an AccountDetailAdapter from each response's list. The adapter reports info
 * taps back here, and a popup centered in the window then shows that entry's order detail text.
 * The popup and its text view are created on first use and reused afterwards.
 */
package com.sylalio.kdw.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.AccountDetailAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountDetailItem;
import com.sylalio.kdw.bean.AccountDetailList;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.OutsideDismissPopupWindow;

import java.util.Map;

public class AccountDetailFragment extends BaseListFragment<AccountDetailItem, AccountDetailList> implements AccountDetailAdapter.OnInfoClickListener {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading of the first page starts as soon as the host activity is created, with no user
        // action needed.
        loadFirstPage();
    }

    @Override
    protected void setupListeners() {
        // 10 dp is converted to pixels (30 px at density 3) and used as top padding above the
        // first row; the dividers are 1 pixel thick.
        int paddingTop = CommonUtils.dpToPx(getContext(), 10.0F);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.devide_color)));
        listView.setDividerHeight(1);
        listView.setPadding(0, paddingTop, 0, 0);
    }


    @Override
    protected String getRequestUrl() {
        return ApiConfig.ApiPath.myAccountDetail.getUrl();
    }

    @Override
    protected BaseAdapter createAdapter(AccountDetailList accountDetailList) {
        AccountDetailAdapter adapter = new AccountDetailAdapter(getActivity(), accountDetailList.getList());
        adapter.setOnInfoClickListener(this);
        return adapter;
    }

    @Override
    protected void addRequestParams(Map<String, String> params) {
        // The token is read from the in-memory login user each time a request is built, so
        // getLoginUser() must return a user here.
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }


    private OutsideDismissPopupWindow toastPopup;
    private TextView toastText;

    @Override
    public void onInfoClick(View infoView, View detailView, AccountDetailItem accountDetailItem) {
        // Info taps are ignored while a pull-to-refresh is running.
        if (!ptrFrame.isRefreshing()) {
            if (toastPopup == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_layout, null);
                // The layout is measured with its width capped at 80% of the screen (864 px on a
                // 1080 px screen) and an unbounded height, so its wrap-content size is known
                // before the popup first shows.
                layout.measure(View.MeasureSpec.makeMeasureSpec((int) (ApplicationController.getInstance().getScreenWidth() * 0.8), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                toastPopup = new OutsideDismissPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, layout);
                toastText = (TextView) layout.findViewById(R.id.tv_msg);
            }
            toastText.setText(accountDetailItem.getOrderDetail());
            // detailView only supplies the window; Gravity.CENTER with zero offsets places the
            // popup in the middle of that window, not next to the row.
            toastPopup.showAtLocation(detailView, Gravity.CENTER, 0, 0);
        }
    }
}
