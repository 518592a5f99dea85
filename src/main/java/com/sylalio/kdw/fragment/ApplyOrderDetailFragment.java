/*
 * Shows the detail of one order acceptance: a header with the acceptor's portrait, name, company,
 * relative creation time and verification mark, above a list filled by OrderDetailAdapter.
 * initData reads the order, acceptor and acceptance ids from the arguments and wires the views.
 * onActivityCreated then calls loadData, which posts orderAcceptId with the login token to the
 * acceptance-detail endpoint; pull-to-refresh repeats the same request. bindData redraws the
 * header, status badge, confirm button and list from each response. Tapping the header opens the
 * acceptor's business card and the button opens ReleaseOrderActivity; an OK result from either
 * closes this screen with RESULT_OK.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.adapter.OrderDetailAdapter;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AcceptOrderDetail;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Map;

public class ApplyOrderDetailFragment extends BaseDataFragment<AcceptOrderDetail> {

    private ListView listView;
    private RelativeLayout headView;
    private PtrClassicFrameLayout ptrFrame;
    private LinearLayout lineTop;
    private ImageView headImage;
    private ImageView statusImage;
    private TextView realNameText;
    private TextView companyNameText;
    private TextView createTimeText;
    private TextView verifyText;
    private Button okButton;

    private int orderId;
    private int acceptorId;
    private int orderAcceptId;
    private boolean isMyOrderRelease;
    private RoundedTransformation circleTransform;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super has called initData through initViews, so orderAcceptId and every view
        // are set before the first request goes out.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_order_detail;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.orderAcceptDetail.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // orderAcceptId is -1 when the argument was missing; it is sent as "-1" without any check.
        params.put("orderAcceptId", orderAcceptId + "");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing ids default to -1 and are passed on unchecked to the request and to the launched
        // activities.
        orderId = getArguments().getInt("orderId", -1);
        acceptorId = getArguments().getInt("acceptorId", -1);
        isMyOrderRelease = getArguments().getBoolean("isMyOrderRelease", false);
        orderAcceptId = getArguments().getInt("orderAcceptId", -1);
        // Built once here and reused by every bindData call to round the header portrait by the
        // head_round_radius dimension.
        circleTransform = new RoundedTransformation(
                getContext(),
                getContext().getResources().getDimensionPixelSize(
                        R.dimen.head_round_radius), 0);
        ptrFrame = (PtrClassicFrameLayout) findView(R.id.list_ptr_frame);
        listView = (ListView) findView(R.id.list);
        // The header is inflated with no parent and added as a ListView header before any adapter
        // is set, as older ListView versions require; it is kept across each setAdapter in
        // bindData and scrolls with the rows.
        headView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_apply_order_detail_head, null, false);
        lineTop = (LinearLayout) headView.findViewById(R.id.line_top);
        headImage = (ImageView) headView.findViewById(R.id.head);
        statusImage = (ImageView) headView.findViewById(R.id.iv_status);
        realNameText = (TextView) headView.findViewById(R.id.real_name);
        createTimeText = (TextView) headView.findViewById(R.id.create_time);
        verifyText = (TextView) headView.findViewById(R.id.is_verify);
        companyNameText = (TextView) headView.findViewById(R.id.company_name);
        okButton = (Button) findView(R.id.btn_ok);
        // Both clicks reach this fragment's onClick, which first runs BaseFragment's keyboard
        // hiding.
        okButton.setOnClickListener(this);
        lineTop.setOnClickListener(this);
        listView.addHeaderView(headView);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View view2) {
                // A pull may start only when listView is scrolled to its top; listView is passed
                // instead of the frame's own content view.
                return PtrDefaultHandler
                        .checkContentCanBePulledDown(frame, listView, view2);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reuses loadData; a successful response ends it through refreshComplete
                // in bindData.
                loadData();
            }
        });
    }

    @Override
    protected void bindData(AcceptOrderDetail data) {
        // The placeholder is shown while the portrait loads.
        Glide.with(getContext()).load(data.getPortraitUrl())
                .bitmapTransform(circleTransform).placeholder(R.drawable.head_default)
                .into(headImage);
        realNameText.setText(data.getRealName());
        companyNameText.setText(data.getCompanyName());
        createTimeText.setText(CommonUtils.formatRelativeTime(data
                .getCreateTime()));
        // The verification mark shows only when verifyStatus is exactly 1.
        verifyText.setVisibility(data.getVerifyStatus() == 1 ? View.VISIBLE
                : View.GONE);
        // The badge depends on status and orderStatus: status 202 sets rob_ing and 203 sets
        // rob_end when orderStatus is 103 or less, while any other status, or orderStatus above
        // 103, hides it. Example: status 203 with orderStatus 101 sets rob_end.
        switch (data.getStatus()) {
            case 202:
                if (data.getOrderStatus() > 103) {
                    statusImage.setVisibility(View.GONE);
                } else {
                    statusImage.setImageResource(R.drawable.rob_ing);
                }
                break;
            case 203:
                if (data.getOrderStatus() > 103) {
                    statusImage.setVisibility(View.GONE);
                } else {
                    statusImage.setImageResource(R.drawable.rob_end);
                }
                break;
            default:
                statusImage.setVisibility(View.GONE);
                break;
        }
        // The button shows only when isOauthToken is 1 and orderStatus is below 103. At exactly
        // 103 it is hidden, yet the badge above is still set. Example: isOauthToken 1 with
        // orderStatus 102 shows it.
        okButton.setVisibility(data.getIsOauthToken() == 1
                && data.getOrderStatus() < 103 ? View.VISIBLE : View.GONE);
        // A new adapter is built for each response, with the isOauthToken flag passed as a
        // boolean.
        listView.setAdapter(new OrderDetailAdapter(getContext(), data, data
                .getIsOauthToken() == 1));
        // Ends a pull-to-refresh started through the handler in initData.
        ptrFrame.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.line_top:
                // Both launches use request code 0, so onActivityResult handles their OK results
                // the same way.
                startActivityForResult(
                        newIntent(BusinessCardActivity.class).putExtra(
                                "userId", acceptorId), 0);
                break;
            case R.id.btn_ok:
                startActivityForResult(
                        newIntent(ReleaseOrderActivity.class).putExtra(
                                "orderId", orderId).putExtra("isMyOrderRelease",
                                isMyOrderRelease), 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results, and any other result code, leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // getActivity is null once the fragment is detached, so the result and back
                    // press are skipped in that case.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
