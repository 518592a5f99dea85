/*
 * Shows one order's details in a list header, with the users who accepted it as a paged list
 * below, and lets the viewer act on the order according to login state, ownership and status. The
 * base class's loadData, started in onActivityCreated and on every pull-to-refresh, requests
 * getUrl() with the fields from putParams, and bindData receives the parsed OrderDetail. bindData
 * fills the header views that initData found, so initData must run first. bindData ends by calling
 * loadAcceptList(true), which pages acceptors into the ListView. Talking, cancelling a talk,
 * closing a deal and cancelling the order each send a Volley request, then update the shared
 * status field, the adapter, the header text and an EventBus event so other order lists can
 * follow. A RESULT_OK from any launched screen, or a removed acceptance, makes OrderDetailActivity
 * refresh its fragments.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.sylalio.kdw.R;
import com.sylalio.kdw.adapter.AcceptItemAdapter;
import com.sylalio.kdw.adapter.PictureAdapter;
import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.ApplyOrderActivity;
import com.sylalio.kdw.activity.ApplyOrderDetailActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.activity.OrderDetailActivity;
import com.sylalio.kdw.activity.OrderRefundActivity;
import com.sylalio.kdw.activity.ReleaseOrderActivity;
import com.sylalio.kdw.activity.SelectImagePagerActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AcceptItem;
import com.sylalio.kdw.bean.AcceptList;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.MeetDetailUser;
import com.sylalio.kdw.bean.OrderDetail;
import com.sylalio.kdw.bean.event.MyOrderReleaseEvent;
import com.sylalio.kdw.bean.event.TabOrderRobEvent;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.AlertSelectDialogFragment;
import com.sylalio.kdw.fragment.dialog.CallPhoneDialogFragment;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.fragment.dialog.RadioDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.BasePopupWindow;
import com.sylalio.kdw.view.LoadMoreFooter;
import com.sylalio.kdw.view.RoundImageView;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreContainer;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreHandler;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.rong.push.RongPushClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailFragment extends BaseDataFragment<OrderDetail> implements AcceptItemAdapter.OnAcceptActionListener, PictureAdapter.OnPictureClickListener {
    /**
     * Request codes for startActivityForResult. onActivityResult does not check which one came
     * back: any RESULT_OK refreshes the host activity's fragments, so these values only tell the
     * launched screens apart.
     */
    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_APPLY_ORDER = 1;
    private static final int REQUEST_BUSINESS_CARD = 2;
    private static final int REQUEST_RELEASE_ORDER = 3;
    private static final int REQUEST_APPLY_ORDER_DETAIL = 4;
    /**
     * Stays -1 unless bindData finds the current user has accepted this order.
     */
    private int applyOrderId = -1;

    /**
     * The detail request starts once the host activity exists, because initData has then found
     * both the header views and the activity's share icon that the load callbacks toggle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetched detail is bound in bindData.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_detail;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.orderDetail.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The login user's token is sent on every detail load, including loads where bindData
        // later finds the viewer logged out.
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        // initData defaults messageId to an empty string, so readMessageId is sent only when the
        // fragment was opened from a message with a non-empty id.
        if(!TextUtils.isEmpty(messageId))
            params.put("readMessageId", messageId);
    }

    /**
     * Read from the arguments in initData and used in every request and share link. getInt returns
     * 0 when the "orderId" argument is missing.
     */
    private int orderId;
    /**
     * The order creator's user id, copied in bindData. It opens the creator's business card and is
     * the chat target for the card action.
     */
    private int creatorId;
    /**
     * Optional message id. It is only forwarded to the detail request.
     */
    private String messageId;
    /**
     * Decides which EventBus event type every status change posts: MyOrderReleaseEvent when true,
     * TabOrderRobEvent otherwise. It is also passed on to the edit and acceptance-detail screens.
     */
    private boolean isMyOrderRelease;

    @Override
    protected void initData(Bundle bundle) {
        // getArguments() must be set before initData runs, because all three values are read from
        // it without a null check.
        orderId = getArguments().getInt("orderId");
        isMyOrderRelease = getArguments().getBoolean("isMyOrderRelease", false);
        messageId = getArguments().getString("messageId", "");
        // The header comes from its own layout and is inflated with no parent. All of its child
        // views must therefore be looked up through headView, not findView, which searches the
        // fragment's layout.
        headView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_order_detail_head, null);
        headImage = (RoundImageView) headView.findViewById(R.id.head);
        realNameText = (TextView) headView.findViewById(R.id.real_name);
        companyNameText = (TextView) headView.findViewById(R.id.company_name);
        createTimeText = (TextView) headView.findViewById(R.id.create_time);
        typeIcon = (ImageView) headView.findViewById(R.id.iv_type);
        typeText = (TextView) headView.findViewById(R.id.type);
        contactingText = (TextView) headView.findViewById(R.id.contacting);
        amountText = (TextView) headView.findViewById(R.id.amount);
        periodText = (TextView) headView.findViewById(R.id.period);
        orderDescText = (TextView) headView.findViewById(R.id.orderDesc);
        acceptCountText = (TextView) headView.findViewById(R.id.accept_count);
        viewNumText = (TextView) headView.findViewById(R.id.view_num);
        cityNameText = (TextView) headView.findViewById(R.id.city_name);
        replyCountText = (TextView) headView.findViewById(R.id.reply_count);
        lineReplyCount = (LinearLayout) headView.findViewById(R.id.line_reply_count);
        lineTop = (LinearLayout) headView.findViewById(R.id.line_top);
        verifyText = (TextView) headView.findViewById(R.id.is_verify); 
        statusIcon = (ImageView) headView.findViewById(R.id.iv_status);
        applyPerfectButton = (Button) headView.findViewById(R.id.btn_apply_perfect);
        applyAdjustButton = (Button) headView.findViewById(R.id.btn_apply_adjust);
        lineApplyButtons = (LinearLayout) headView.findViewById(R.id.line_apply_button);
        refundButton = (Button) headView.findViewById(R.id.btn_refund);
        linePriceRefund = (LinearLayout) headView.findViewById(R.id.line_price_refund);
        lineRefund = (LinearLayout) headView.findViewById(R.id.line_refund);
        refundSuccessLayout = (LinearLayout) headView.findViewById(R.id.refund_success);
        linePrice = (LinearLayout) headView.findViewById(R.id.line_price);
        priceText = (TextView) headView.findViewById(R.id.price);
        priceIcon = (ImageView) headView.findViewById(R.id.iv_is_price);
        discountTagText = (TextView) headView.findViewById(R.id.iv_is_discount);
        discountPriceText = (TextView) headView.findViewById(R.id.discount_price);
        lineRule = (LinearLayout) headView.findViewById(R.id.line_rule); 
        telButton = (Button) headView.findViewById(R.id.btn_tel);
        linePic = (LinearLayout) headView.findViewById(R.id.line_pic);
        picturesView = (RecyclerView) headView.findViewById(R.id.pictures);
        // The order's pictures scroll horizontally in the header. bindData attaches a
        // PictureAdapter only when the order has pictures.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picturesView.setLayoutManager(linearLayoutManager);
        // The fragment is the listener for every clickable header view. onClick tells them apart
        // by view id, so every id set here needs a case there, or it falls into the login-gated
        // default branch.
        lineTop.setOnClickListener(this);
        lineReplyCount.setOnClickListener(this);
        applyPerfectButton.setOnClickListener(this);
        applyAdjustButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        lineRule.setOnClickListener(this);
        telButton.setOnClickListener(this);
        // From here on, the views belong to the fragment's own layout, mainly the bottom action
        // bar, and so they are found with findView.
        lineCard = (LinearLayout) findView(R.id.line_card);
        lineCard.setOnClickListener(this);
        lineShare = (LinearLayout) findView(R.id.line_share);
        lineShare.setOnClickListener(this);
        acceptOrderButton = (Button) findView(R.id.accept_order);
        acceptOrderButton.setOnClickListener(this);
        lineMyAccept = (LinearLayout) findView(R.id.line_my_accept);
        editText = (TextView) findView(R.id.edit);
        lineEdit = (LinearLayout) findView(R.id.line_edit);
        lineEdit.setOnClickListener(this);
        deleteText = (TextView) findView(R.id.delete);
        lineDelete = (LinearLayout) findView(R.id.line_delete);
        lineDelete.setOnClickListener(this);
        linePhone = (LinearLayout) findView(R.id.line_phone);
        linePhone.setOnClickListener(this);
        lineRepublish = (LinearLayout) findView(R.id.line_republish);
        lineRepublish.setOnClickListener(this); 
        lineCancelAccept = (LinearLayout) findView(R.id.line_cancel_accept);
        lineCancelAccept.setOnClickListener(this);

        // Code-to-name tables. bindData passes them to CommonUtils to turn numeric order fields
        // (type, identity, age and so on) into display text, so their order must match the codes
        // the server sends.
        orderTypeOptions = getResources().getStringArray(R.array.order_type);
        identityOptions = getResources().getStringArray(R.array.order_identity);
        ageOptions = getResources().getStringArray(R.array.order_age);
        genderOptions = getResources().getStringArray(R.array.order_gender);
        marriageOptions = getResources().getStringArray(R.array.order_marriage);
        assetOptions = getResources().getStringArray(R.array.order_asset);
        yesNoOptions = getResources().getStringArray(R.array.yes_no);
        hasNoOptions = getResources().getStringArray(R.array.has_no);
        loanPurposeOptions = getResources().getStringArray(R.array.order_loan_purpose);
        repaymentSourceOptions = getResources().getStringArray(R.array.order_repayment_sources);

        listView = (ListView) findView(R.id.list);
        // The header is added before any adapter is set. Setting a null adapter now lets the list
        // show the header alone until loadAcceptList installs the AcceptItemAdapter after the
        // first page arrives.
        listView.addHeaderView(headView);
        listView.setAdapter(null);
        pullRefreshLayout = (PtrClassicFrameLayout) findView(R.id.list_ptr_frame);
        loadMoreContainer = (LoadMoreListViewContainer) findView(R.id.list_view_container);

        // The pull-to-refresh header keys its "last updated" time to this fragment object.
        pullRefreshLayout.setLastUpdateTimeRelateObject(this);
        pullRefreshLayout.disableWhenHorizontalMove(true);
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when no load-more is running and the list is scrolled to
                // its top, so a refresh and a page append never overlap.
                return !loadMoreContainer.isLoading() && PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Load-more is switched off for the duration of the refresh, and loadAcceptList's
                // success or error callback switches it back on. The refresh reloads the detail,
                // and bindData then reloads the acceptors from page 1.
                loadMoreContainer.setLoadMoreEnabled(false);
                loadData();
            }
        });

        // The footer doubles as the load-more UI. Its empty text invites the user to share the
        // order, because an empty result is the case where tapping it shares instead of loading.
        LoadMoreFooter footerView = new LoadMoreFooter(getContext());
        footerView.setEmpty("还没有人接单，您可以点击分享给更多朋友");
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Scroll-triggered paging appends the next page. refresh=false keeps the current
                // page counter and cursor.
                loadAcceptList(false);
            }
        });
        // With an empty list the footer shares the order, otherwise it loads the next page
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadMoreContainer.isEmptyResult()) {
                    // The share title is rebuilt from the header texts bindData set, plus the
                    // province, so it reads like the screen. This path sends the raw order
                    // description, while the share action in onClick sends the composed
                    // description text.
                    String title = typeText.getText() + " " + amountText.getText() + " " + periodText.getText() + " " + orderDetail.getProvinceName() + " " + cityNameText.getText().toString();
                    String message = orderDetail.getOrderDesc();
                    String url = "http://we.app.example/order/oneOrder?id=" + orderId;
                    CommonUtils.share(title, message, url, getActivity());
                } else {
                    // Starts the same onLoadMore path that scrolling triggers, which calls
                    // loadAcceptList(false) for the next page.
                    loadMoreContainer.loadMore();
                    loadMoreContainer.setEnabled(false);
                }
            }
        });
        // iv_share sits in the host activity's layout, not in this fragment, so it is reached
        // through getActivity(). The load callbacks at the bottom enable and disable it around
        // each detail load.
        if (getActivity() != null) {
            getActivity().findViewById(R.id.iv_share).setOnClickListener(this);
        }
    }

    @Override
    protected void bindData(OrderDetail orderDetail) {
        // Caches the detail and the values that onClick, onItemClick and the action callbacks read
        // later, so they do not need another request.
        this.orderDetail = orderDetail;
        // The server sends these flags as ints, and only the value 1 counts as true.
        isAnonymous = orderDetail.getAnonymousFlag() == 1;
        isMyOrder = orderDetail.getIsMyOrder() == 1;
        mobile = orderDetail.getMobile();
        status = orderDetail.getStatus();
        orderType = orderDetail.getType();
        portraitUrl = orderDetail.getPortraitUrl();
        cityNameText.setText(orderDetail.getCityName());
        createTimeText.setText(CommonUtils.formatRelativeTime(orderDetail.getCreateTime()));
        // The picture row is shown only for a non-empty list. A fresh adapter is built on every
        // bind, so a refresh replaces the old pictures rather than adding to them.
        if (orderDetail.getPicList() != null && orderDetail.getPicList().size() > 0) {
            pictureAdapter = new PictureAdapter(getContext(), orderDetail.getPicList());
            pictureAdapter.setListener(this);
            picturesView.setAdapter(pictureAdapter);
            linePic.setVisibility(View.VISIBLE);
        } else {
            linePic.setVisibility(View.GONE);
        }
        // Each listed type code gets its own icon, and any other code falls back to the generic
        // icon.
        switch (orderDetail.getType()) {
            case 301:
                typeIcon.setImageResource(R.drawable.rob_house);
                break;
            case 302:
                typeIcon.setImageResource(R.drawable.rob_car);
                break;
            case 303:
                typeIcon.setImageResource(R.drawable.rob_xin);
                break;
            case 304:
                typeIcon.setImageResource(R.drawable.rob_dian);
                break;
            default:
                typeIcon.setImageResource(R.drawable.rob_other);
                break;
        }
        // Hidden before the status switch, so a rebind that follows a status change starts without
        // the icon. Only status 105 shows it again.
        statusIcon.setVisibility(View.GONE);
        // Sets the header status text. 102 and 103 name the contacting user in orange, and 105
        // shows the server's cancel text in red. 103 and 105 also disable the accept button and
        // change its label. A code not listed keeps the previous text.
        switch (orderDetail.getStatus()) {
            case 101:
                contactingText.setText("发起中");
                break;
            case 102:
                contactingText.setText(Html.fromHtml("已锁定与<font color='#ff6700'>" + orderDetail.getContactingUserName() + "</font>洽谈中"));
                break;
            case 103:
                contactingText.setText(Html.fromHtml("已与<font color='#ff6700'>" + orderDetail.getContactingUserName() + "</font>完成合作"));
                acceptOrderButton.setEnabled(false);
                acceptOrderButton.setText("已完成");
                break;
            case 104:
                contactingText.setText("订单已删除");
                break;
            case 105:
                contactingText.setText(Html.fromHtml("<font color='#e73828'>" + orderDetail.getCancelVal() + "</font>"));
                statusIcon.setVisibility(View.VISIBLE);
                acceptOrderButton.setEnabled(false);
                acceptOrderButton.setText("已撤单");
                break;
        }
        // typeText is filled through the same options lookup the description uses, and the share
        // title later reads its text back.
        CommonUtils.setTextFromOptionsByCode(orderDetail.getType(), typeText, orderTypeOptions);
        amountText.setText(getString(R.string.order_detail_amount_unit, orderDetail.getAmount()));
        periodText.setText(getString(R.string.order_detail_period_unit, orderDetail.getPeriod()));
        // Builds a one-line summary: the order number, then each optional attribute prefixed with
        // a Chinese comma. An int field of -1 or an empty string is skipped, and counts and cash
        // flow appear only when above 0. Asset is a comma-separated code list mapped through
        // assetOptions, with its commas turned into the Chinese enumeration mark. hasOverdue 0
        // adds "no overdue", and any other non -1 value starts an overdue block with the current,
        // total and serial details. Example: age code 2, with everything else -1 or empty, gives
        // the order number, then the age option name and the years suffix.
        orderDescText.setText(
                new StringBuilder().append("订单号").append(orderDetail.getOrderNo()).append(orderDetail.getIdentity() != -1 ? "，" + CommonUtils.lookupOptionNameByCode(orderDetail.getIdentity(), identityOptions) : "").append(orderDetail.getAge() != -1 ? "，" + CommonUtils.lookupOptionNameByCode(orderDetail.getAge(), ageOptions) + "岁" : "").append(orderDetail.getGender() != -1 ? "，" + CommonUtils.lookupOptionNameByCode(orderDetail.getGender(), genderOptions) : "").append(orderDetail.getMarriage() != -1 ? "，" + CommonUtils.lookupOptionNameByCode(orderDetail.getMarriage(), marriageOptions) : "").append(!TextUtils.isEmpty(orderDetail.getAsset()) ? "，资产状况(" + CommonUtils.joinOptionNames(orderDetail.getAsset().split(","), assetOptions).replaceAll(",", "、") + ")" : "").append(orderDetail.getSocialSecurity() != -1 ? "，缴纳本地社保(" + CommonUtils.lookupOptionNameByCode(orderDetail.getSocialSecurity(), yesNoOptions) + ")" : "").append(orderDetail.getProvidentFund() != -1 ? "，缴纳本地公积金(" + CommonUtils.lookupOptionNameByCode(orderDetail.getProvidentFund(), yesNoOptions) + ")" : "").append(orderDetail.getHasOverdue() != -1 ? orderDetail.getHasOverdue() == 0 ? "，无逾期" : new StringBuilder().append("，有逾期").append(orderDetail.getHasOverdueNow() != -1 ? "、" + CommonUtils.lookupOptionNameByCode(orderDetail.getHasOverdueNow(), hasNoOptions) + "当前逾期" : "，").append(orderDetail.getTotalOverdueNum() > 0 ? "，累计逾期" + orderDetail.getTotalOverdueNum() + "次" : "").append(orderDetail.getSerialOverdueNum() > 0 ? "，连续逾期" + orderDetail.getSerialOverdueNum() + "次" : "").toString() : "").append(orderDetail.getCashFlow() > 0 ? "，每月流水" + orderDetail.getCashFlow() + "万元/月" : "").append(!TextUtils.isEmpty(orderDetail.getDebtDetail()) ? "，负债(" + orderDetail.getDebtDetail() + ")" : "").append(orderDetail.getLoanPurpose() != -1 ? "，借款用途(" + CommonUtils.lookupOptionNameByCode(orderDetail.getLoanPurpose(), loanPurposeOptions) + ")" : "").append(orderDetail.getRepaymentSource() != -1 ? "，还款来源(" + CommonUtils.lookupOptionNameByCode(orderDetail.getRepaymentSource(), repaymentSourceOptions) + ")" : "").append(!TextUtils.isEmpty(orderDetail.getDetailCNTable()) ? "，" + orderDetail.getDetailCNTable() : "").toString()
        );
        if (TextUtils.isEmpty(orderDescText.getText())) {
            orderDescText.append(orderDetail.getOrderDesc());
        } else {
            // The free-text description goes on its own line after the summary, and only if it has
            // something besides whitespace, so a description of only blanks adds no empty line.
            if (!TextUtils.isEmpty(orderDetail.getOrderDesc().replaceAll("\\s", "")))
                orderDescText.append("\n" + orderDetail.getOrderDesc());
        }

        // updateCommentCount adds its argument to the running count. Resetting to 0 first makes
        // the server total replace the old count on every rebind instead of adding to it.
        commentCount = 0;
        updateCommentCount(orderDetail.getCommentCount());
        // The accept and view counters are formatted through string resources that take the raw
        // number.
        acceptCountText.setText(getString(R.string.order_detail_accept_count, orderDetail.getAcceptCount()));
        viewNumText.setText(getString(R.string.order_detail_view_num, orderDetail.getViewNum()));
        // Kept apart from orderDetail because the business card click reads it directly.
        creatorId = orderDetail.getCreator();

        // Every bind first resets the action views to a baseline and then narrows it below. A
        // rebind after a status change therefore never keeps visibility from the previous state.
        acceptOrderButton.setVisibility(View.VISIBLE);
        lineEdit.setVisibility(View.VISIBLE);
        lineDelete.setVisibility(View.VISIBLE);
        lineMyAccept.setVisibility(View.VISIBLE);
        lineRepublish.setVisibility(View.GONE);
        lineApplyButtons.setVisibility(View.GONE);
        // Owner: the accept button and my-accept bar are hidden. For status 103, edit and delete
        // are hidden and republish is shown. For 104, edit and delete are hidden. For 105, edit is
        // hidden and delete stays, relabelled. A non-owner who accepted gets the apply buttons
        // only while status is at most 102, with accept, edit and delete hidden. Any other viewer,
        // logged out or not yet accepted, keeps only the accept button.
        if (ApplicationController.isLoggedIn()) {
            if (isMyOrder) {
                if (orderDetail.getStatus() == 103 || orderDetail.getStatus() == 104 || orderDetail.getStatus() == 105) {
                    lineEdit.setVisibility(View.GONE);
                    if (orderDetail.getStatus() != 105) {
                        if (orderDetail.getStatus() == 103) {
                            lineRepublish.setVisibility(View.VISIBLE);
                        }
                        lineDelete.setVisibility(View.GONE);
                    } else {
                        deleteText.setText("删除");
                    }
                }
                acceptOrderButton.setVisibility(View.GONE);
                lineMyAccept.setVisibility(View.GONE);
            } else {
                if (orderDetail.getHasAccepted() == 1) {
                    // Among the status codes this screen handles, at most 102 means 101 or 102,
                    // the two states before completion, deletion or cancellation.
                    if (orderDetail.getStatus() <= 102)
                        lineApplyButtons.setVisibility(View.VISIBLE);
                    acceptOrderButton.setVisibility(View.GONE);
                    lineEdit.setVisibility(View.GONE);
                    lineDelete.setVisibility(View.GONE);
                    // Records this viewer's acceptance id, which the perfect and adjust buttons
                    // forward to ApplyOrderActivity.
                    applyOrderId = orderDetail.getOrderAcceptId();
                } else {
                    lineMyAccept.setVisibility(View.GONE);
                    lineEdit.setVisibility(View.GONE);
                    lineDelete.setVisibility(View.GONE);
                }
            }
        } else {
            lineMyAccept.setVisibility(View.GONE);
            lineEdit.setVisibility(View.GONE);
            lineDelete.setVisibility(View.GONE);
        }

        // Anonymous orders show a placeholder for both name and company and a fixed avatar. The
        // avatar's click listener is attached only in the named branch, so the enlarge-avatar path
        // in onClick is meant for named creators.
        if (isAnonymous) {
            realNameText.setText(getString(R.string.order_detail_anonymous));
            companyNameText.setText(getString(R.string.order_detail_anonymous));
            Glide.with(this).load(R.drawable.niming).dontAnimate().into(headImage);
            verifyText.setVisibility(View.GONE);
        } else {
            verifyText.setVisibility(orderDetail.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
            realNameText.setText(orderDetail.getRealName());
            companyNameText.setText(orderDetail.getCompanyName());
            headImage.setOnClickListener(this);
            // Glide shows the default head while the portrait loads. dontAnimate avoids a
            // crossfade, which the round image view may not draw correctly.
            Glide.with(this).load(orderDetail.getPortraitUrl()).placeholder(R.drawable.head_default).dontAnimate().into(headImage);
        }

        // With a discount, priceText shows the discounted price and discountPriceText the
        // original, and the tag falls back to a default label when empty. Without a discount, the
        // discount views are hidden and cleared and priceText shows the plain price.
        if (orderDetail.getIsPrice() == 1) {
            linePrice.setVisibility(View.VISIBLE);
            if (orderDetail.getIsDiscount() == 1) {
                priceIcon.setVisibility(View.GONE);
                discountTagText.setVisibility(View.VISIBLE);
                discountPriceText.setVisibility(View.VISIBLE);
                discountTagText.setText(TextUtils.isEmpty(orderDetail.getTag()) ? "促销价" : orderDetail.getTag());
                priceText.setText(getString(R.string.order_detail_price, orderDetail.getDiscountPrice()));
                discountPriceText.setText(getString(R.string.order_detail_price, orderDetail.getPrice()));
            } else {
                priceIcon.setVisibility(View.VISIBLE);
                discountTagText.setVisibility(View.GONE);
                discountPriceText.setVisibility(View.GONE);
                discountTagText.setText("");
                priceText.setText(getString(R.string.order_detail_price, orderDetail.getPrice()));
                discountPriceText.setText("");
            }

            // The refund and customer-phone block is shown only to a non-owner whose acceptance
            // has acceptPayStatus 1. It is hidden otherwise, including for the owner.
            if (orderDetail.getAcceptPayStatus() == 1 && !isMyOrder) {
                linePriceRefund.setVisibility(View.VISIBLE);
                // 3300 and 3302 show the button with the refund-status label. 3301 shows only the
                // success layout. 3303 and 3304 show the refund row with no button. 3399 shows the
                // button with the refund label. Any other code leaves these views as the layout or
                // an earlier bind left them.
                switch (orderDetail.getRefundStatus()) {
                    //===退款状态
                    case 3300:
                    case 3302:
                        lineRefund.setVisibility(View.VISIBLE);
                        refundButton.setVisibility(View.VISIBLE);
                        refundButton.setText(getString(R.string.order_detail_refund_status));
                        refundSuccessLayout.setVisibility(View.GONE);
                        break;
                    case 3301:
                        lineRefund.setVisibility(View.GONE);
                        refundSuccessLayout.setVisibility(View.VISIBLE);
                        break;
                    case 3303:
                    case 3304:
                        lineRefund.setVisibility(View.VISIBLE);
                        refundButton.setVisibility(View.GONE);
                        refundSuccessLayout.setVisibility(View.GONE);
                        break;
                    case 3399:
                        lineRefund.setVisibility(View.VISIBLE);
                        refundButton.setVisibility(View.VISIBLE);
                        refundButton.setText(getString(R.string.order_detail_refund));
                        refundSuccessLayout.setVisibility(View.GONE);
                        break;
                }
                // The button label embeds the customer phone, and btn_tel in onClick dials that
                // same getTele() value.
                telButton.setText(getString(R.string.order_detail_price_phone, orderDetail.getTele()));
            } else {
                linePriceRefund.setVisibility(View.GONE);
            }

        } else {
            linePrice.setVisibility(View.GONE);
        }
        // Every successful bind reloads the acceptors from page 1. The pull-to-refresh indicator
        // is then released in loadAcceptList's callback rather than here.
        loadAcceptList(true);
    }

    private void acceptOrder() {
        // Checks with the server whether this user may accept. On success, ApplyOrderActivity
        // opens with REQUEST_APPLY_ORDER, so a RESULT_OK there refreshes this screen through
        // onActivityResult.
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        VolleyHelper.request(ApiConfig.ApiPath.newAcceptOrder.getUrl(), params, new VolleyHelper.ResponseCallback<MeetDetailUser>() {
            @Override
            public void onSuccess(MeetDetailUser data) {
                dismissProgressDialog();
                startActivityForResult(newIntent(ApplyOrderActivity.class).putExtra("orderId", orderId).putExtra("orderType", orderType), REQUEST_APPLY_ORDER);
            }

            @Override
            public void onError(String code, String message) {
                dismissProgressDialog();
                // Incomplete profile, accept limit reached, insufficient balance
                if ("020701".equals(code)) {
                    showCompleteProfileDialog();
                } else if ("030104".equals(code)) {
                    showAcceptLimitDialog();
                } else if ("030105".equals(code)) {
                    showBalanceInsufficientDialog();
                } else {
                    // Any other error code shows the server's message as a toast.
                    showToast(message);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        // Share, avatar, business card and comment count work without login. Every other id
        // reaches the default branch, which first sends a logged-out user to login with
        // REQUEST_LOGIN and otherwise dispatches on the id again.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_share:
            case R.id.line_share:
                // Sharing needs a bound detail because the title reads the province from
                // orderDetail. Before the first bind, the tap does nothing.
                if (orderDetail == null) break;
                MobclickAgent.onEvent(getContext(), "fx_0813");
                String title = typeText.getText() + " " + amountText.getText() + " " + periodText.getText() + " " + orderDetail.getProvinceName() + " " + cityNameText.getText().toString();
                // Unlike the footer's share, this one sends the composed description text shown in
                // the header, not the raw description.
                String message = orderDescText.getText().toString();
                String url = "http://we.app.example/order/oneOrder?id=" + orderId;
                CommonUtils.share(title, message, url, getActivity());
                break;
            case R.id.head:
                // Opens the portrait alone in the image pager at index 0. Nothing happens when the
                // creator has no portrait URL.
                if (!TextUtils.isEmpty(portraitUrl)) {
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(portraitUrl);
                    Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case R.id.line_top:
                // Others cannot open the card of an anonymous creator, but the owner of the order
                // still can.
                if (isAnonymous && !isMyOrder) {
                    showToast(getString(R.string.order_detail_anonymous_error));
                    break;
                }
                MobclickAgent.onEvent(getContext(), "sdrmp_0817");
                // The card is opened for a result, so a RESULT_OK from it also refreshes this
                // screen.
                startActivityForResult(newIntent(BusinessCardActivity.class).putExtra("userId", creatorId), REQUEST_BUSINESS_CARD);
                break;
            case R.id.line_reply_count:
                MobclickAgent.onEvent(getContext(), "ly_08_6");
                ((OrderDetailActivity) getActivity()).setCurrentPage(1);
                break;
            default:
                if (!ApplicationController.isLoggedIn()) {
                    startActivityForResult(newIntent(LoginOrRegisterActivity.class), REQUEST_LOGIN);
                } else {
                    switch (view.getId()) {
                        case R.id.line_edit:
                            MobclickAgent.onEvent(getContext(), "dzxq_bj");
                            // Editing passes the orderId, so ReleaseOrderActivity opens on this
                            // order. The republish case below opens the same screen with no
                            // extras.
                            startActivityForResult(newIntent(ReleaseOrderActivity.class).putExtra("orderId", orderId).putExtra("isMyOrderRelease", isMyOrderRelease), REQUEST_RELEASE_ORDER);
                            break;
                        case R.id.accept_order:
                            MobclickAgent.onEvent(getContext(), "jd_0814");
                            acceptOrder();
                            break;
                        case R.id.line_delete:
                            // The same bottom item deletes an order already at status 105 and
                            // cancels any other. bindData and cancelOrder relabel it for 105.
                            if (status == 105) {
                                showDeleteOrderDialog();
                            } else {
                                showCancelReasonDialog();
                            }
                            break;
                        case R.id.line_phone:
                            // Phone and chat with the creator are blocked for anonymous orders,
                            // whoever is viewing.
                            if (isAnonymous) {
                                showToast(getString(R.string.order_detail_anonymous_error));
                                break;
                            }
                            // The dialog receives the creator's mobile from the last bind and a
                            // prefix label. The confirm listener only logs an analytics event, and
                            // the dialog itself handles the call.
                            CallPhoneDialogFragment fragment = new CallPhoneDialogFragment();
                            Bundle b = new Bundle();
                            b.putString("phone", mobile);
                            b.putString("preText", "联系甩单人:");
                            fragment.setArguments(b);
                            fragment.setCallListener(new CallPhoneDialogFragment.OnCallConfirmListener() {
                                @Override
                                public void onConfirm(String phone) {
                                    MobclickAgent.onEvent(getContext(), "dhzx_0815");
                                }
                            });
                            fragment.show(getChildFragmentManager(), "CallPhone");
                            break;
                        case R.id.line_card:
                            if (isAnonymous) {
                                showToast(getString(R.string.order_detail_anonymous_error));
                                break;
                            }
                            Intent intent = new Intent();
                            Uri.Builder builder = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon();
                            builder.appendPath("conversation")
                                    .appendPath(RongPushClient.ConversationType.PRIVATE.getName())
                                    .appendQueryParameter("targetId", "" + creatorId)
                                    .appendQueryParameter("title", orderDetail.getRealName());
                            intent.setData(builder.build());
                            startActivity(intent);
                            break;
                        case R.id.line_cancel_accept:
                            showCancelAcceptDialog();
                            break;
                        case R.id.line_republish:
                            // Opens the release form with no extras, so a completed order's owner
                            // starts a fresh order instead of editing this one.
                            startActivity(newIntent(ReleaseOrderActivity.class));
                            break;
                        case R.id.line_rule:
                            // The price-rule page is loaded in the app's WebView screen with this
                            // orderId in its query. CLEAR_TOP reuses an open WebviewActivity
                            // already in the back stack.
                            startActivity(newIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("url", ApiConfig.getPageUrl("apiOrder/priceRule?orderId=" + orderId)).putExtra("title", "价格规则"));
                            break;
                        case R.id.btn_tel:
                            CallPhoneDialogFragment fragment1 = new CallPhoneDialogFragment();
                            Bundle b1 = new Bundle();
                            // Dials the customer phone the refund block displays, not the
                            // creator's mobile. This dialog has no confirm listener, so no
                            // analytics event is logged.
                            b1.putString("phone", orderDetail.getTele());
                            b1.putString("preText", "联系客户:");
                            fragment1.setArguments(b1);
                            fragment1.show(getChildFragmentManager(), "CallPhone");

                            break;
                        case R.id.btn_refund:
                            MobclickAgent.onEvent(getContext(), "dzxq_tk");
                            // The refund screen is keyed by this viewer's acceptance id from the
                            // detail, not by the orderId.
                            startActivity(newIntent(OrderRefundActivity.class).putExtra("orderAcceptId", orderDetail.getOrderAcceptId()));
                            break;
                        case R.id.btn_apply_perfect:
                            MobclickAgent.onEvent(getContext(), "dzxq_wsdz");
                            // Opens the application form to fill in an existing acceptance. The
                            // isPerfect flag and applyOrderId tell it which acceptance to update.
                            startActivity(newIntent(ApplyOrderActivity.class).putExtra("orderId", orderId).putExtra("orderType", orderType).putExtra("applyOrderId", applyOrderId).putExtra("isPerfect", true));
                            break;
                        case R.id.btn_apply_adjust:
                            MobclickAgent.onEvent(getContext(), "dzx1_tzbj");
                            // Adjusting needs a server check first, so this goes through
                            // adjustOrderApply rather than opening the form directly.
                            adjustOrderApply();
                            break;
                    }
                }
        }
    }

    //===============================用户列表===============================
    private ArrayList<AcceptItem> acceptItems;
    /**
     * acceptItems and this adapter both start from the first page's list. Later pages are added to
     * acceptItems, and notifyDataSetChanged then redraws the adapter.
     */
    private AcceptItemAdapter acceptAdapter;
    /**
     * The cooperate popup is built once and reused. onCooperate rebinds its buttons to the tapped
     * item on every show.
     */
    private BasePopupWindow acceptPopupWindow;
    private View acceptPopupView;
    /**
     * The next page number to request. It resets to 1 on refresh and increases only after a
     * successful response, so a failed page is requested again on the next try.
     */
    private int page = 1;

    /**
     * Reads isMyOrder, status and orderType when it configures the adapter, so it must run after
     * bindData has set them. A refresh, or a missing adapter (as after onDestroyView), starts over
     * from page 1.
     */
    private void loadAcceptList(final boolean refresh) {
        if (refresh || acceptAdapter == null) page = 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", "" + orderId);
        params.put("page", "" + page);
        // Page size 10. onSuccess compares the returned count against the same 10 to decide
        // whether another page may exist.
        params.put("pageNum", "" + 10);
        int previousId = -1;
        String previousIdStr = "";
        // The cursor is the orderAcceptId of the last loaded item, and page 1 always sends -1.
        // Example: after a first page whose last item has id 57, the next call sends page 2 and
        // previousId 57.
        if (acceptItems != null && acceptItems.size() > 0) {
            previousId = acceptItems.get(acceptItems.size() - 1).getOrderAcceptId();
            previousIdStr = "" + previousId;
        }
        params.put("previousId", page == 1 ? "-1" : previousIdStr);

        VolleyHelper.request(ApiConfig.ApiPath.orderAcceptList.getUrl(), params, new VolleyHelper.ResponseCallback<AcceptList>() {
            @Override
            public void onSuccess(AcceptList data) {
                page++;
                // The first page builds the adapter once, with ownership, order status and type. A
                // later refresh clears and refills acceptItems, reapplies those settings, which
                // may have changed since, and scrolls back to the header.
                if (refresh || acceptAdapter == null) {
                    if (acceptAdapter == null) {
                        acceptAdapter = new AcceptItemAdapter(getActivity(), data.getOrderAcceptList());
                        acceptAdapter.setMine(isMyOrder);
                        acceptAdapter.setRole(status); 
                        acceptAdapter.setMatchStatus(orderType);
                        acceptAdapter.setOnAcceptActionListener(OrderDetailFragment.this);
                        listView.setAdapter(acceptAdapter);
                    }
                    if (acceptItems == null) {
                        acceptItems = data.getOrderAcceptList();
                    } else {
                        acceptItems.clear();
                        acceptItems.addAll(data.getOrderAcceptList());
                        acceptAdapter.setMine(isMyOrder);
                        acceptAdapter.setRole(status);
                        acceptAdapter.setMatchStatus(orderType);
                        acceptAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                } else {
                    // Appends the new page in order and reapplies the adapter settings, since an
                    // action may have changed the status between pages.
                    for (int i = 0; i < data.getOrderAcceptList().size(); i++) {
                        acceptItems.add(data.getOrderAcceptList().get(i));
                    }
                    acceptAdapter.setMine(isMyOrder);
                    acceptAdapter.setRole(status);
                    acceptAdapter.setMatchStatus(orderType);
                    acceptAdapter.notifyDataSetChanged();
                }
                // Switches load-more back on after a refresh turned it off. loadMoreFinish
                // receives whether the adapter is empty, which decides if a footer tap shares, and
                // whether a full page came back. Example: 7 items means no more pages, and 10
                // items means the footer may load page 3.
                loadMoreContainer.setLoadMoreEnabled(true);
                loadMoreContainer.loadMoreFinish(acceptAdapter.isEmpty(), (data.getOrderAcceptList().size() >= 10));
                pullRefreshLayout.refreshComplete();
            }

            @Override
            public void onError(String code, String message) {
                // On failure, hasMore is reported as true so the footer still offers another
                // attempt. page was not increased, so that attempt asks for the same page.
                loadMoreContainer.setLoadMoreEnabled(true);
                loadMoreContainer.loadMoreFinish(false, true);
                pullRefreshLayout.refreshComplete();
                showToast(message);
            }
        }, this);

    }

    @Override
    public void onCallPhone(String phone) {
        // Called by the adapter to phone an acceptor. This dialog has no prefix text, and its
        // confirm listener logs a different event from the creator call.
        CallPhoneDialogFragment fragment = new CallPhoneDialogFragment();
        Bundle b = new Bundle();
        b.putString("phone", phone);
        fragment.setArguments(b);
        fragment.setCallListener(new CallPhoneDialogFragment.OnCallConfirmListener() {
            @Override
            public void onConfirm(String phone) {
                MobclickAgent.onEvent(getContext(), "bddh_0816");
            }
        });
        fragment.show(getChildFragmentManager(), "CallPhone");
    }

    @Override
    public void onCooperate(View view, final AcceptItem item) {
        // Ignored while a pull-refresh is running, since the list items are about to be replaced.
        if (!pullRefreshLayout.isRefreshing()) {
            // The popup is inflated and measured once with UNSPECIFIED specs so its full size is
            // known before showing. showAsDropDown then needs that size for its offsets.
            if (acceptPopupWindow == null) {
                acceptPopupView = getActivity().getLayoutInflater().inflate(R.layout.order_detail_pop, null);
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                acceptPopupView.measure(w, h);
                acceptPopupWindow = new BasePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, acceptPopupView);
                // Closing the popup resets the window alpha to full. This undoes the 0.9 alpha set
                // just before each show.
                acceptPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                        params.alpha = 1f;
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getActivity().getWindow().setAttributes(params);
                    }
                });
            }
            // Listeners are set again on every call because each one captures the tapped item.
            // Confirm closes the deal with it, cancel ends the talk with it, and both close the
            // popup.
            acceptPopupView.findViewById(R.id.line_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dealOrder(item);
                    acceptPopupWindow.dismiss();
                }
            });
            acceptPopupView.findViewById(R.id.line_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDiscuss(item);
                    acceptPopupWindow.dismiss();
                }
            });
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.9f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
            // Negative offsets of the measured width and height place the popup to the left of the
            // anchor, with its bottom level with the anchor's bottom edge.
            acceptPopupWindow.showAsDropDown(view, -acceptPopupView.getMeasuredWidth(), -acceptPopupView.getMeasuredHeight());
        }
    }

    @Override
    public void onItemClick(AcceptItem item) {
        // Ignored during a refresh. The owner, or anyone viewing a completed (103) or cancelled
        // (105) order, opens the acceptance detail. Other viewers open the acceptor's business
        // card.
        if (!pullRefreshLayout.isRefreshing()) {
            if (isMyOrder || status == 103 || status == 105) {
                startActivityForResult(newIntent(ApplyOrderDetailActivity.class)
                        .putExtra("orderAcceptId", item.getOrderAcceptId())
                        .putExtra("isMyOrderRelease", isMyOrderRelease)
                        .putExtra("orderId", orderId)
                        .putExtra("acceptorId", item.getAcceptorId()), REQUEST_APPLY_ORDER_DETAIL);
                // Marks the item read locally at once so the list updates without a reload. The
                // server is not told here.
                item.setReadStatus(1);
                acceptAdapter.notifyDataSetChanged();
            } else {
                MobclickAgent.onEvent(getContext(), "dzxq_mp001");
                // Uses the same request code as the detail branch, so a RESULT_OK from the card
                // also refreshes this screen.
                startActivityForResult(newIntent(BusinessCardActivity.class).putExtra("userId", item.getAcceptorId()), REQUEST_APPLY_ORDER_DETAIL);
            }
        }
    }

    //===============================申请洽谈===============================
    @Override
    public void onTalk(final AcceptItem item) {
        // Locks talks with one acceptor. On success, if the order was already at 102, the first
        // item found at 202 goes back to 201, so at most one item shows as locked. The loop's own
        // item variable hides the parameter only inside the loop, and the setStatus(202) after it
        // applies to the tapped item.
        if (!pullRefreshLayout.isRefreshing()) {
            showProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
            params.put("orderId", "" + orderId);
            params.put("orderAcceptId", "" + item.getOrderAcceptId());

            VolleyHelper.request(ApiConfig.ApiPath.discussOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                @Override
                public void onSuccess(BaseBean data) {
                    if (orderDetail.getStatus() == 102) {
                        for (AcceptItem item : acceptItems) {
                            if (item.getStatus() == 202) {
                                item.setStatus(201);
                                break;
                            } 
                        }
                    }
                    orderDetail.setStatus(102);
                    status = 102;
                    item.setStatus(202);
                    acceptAdapter.setRole(status);
                    acceptAdapter.setMatchStatus(orderType);
                    acceptAdapter.notifyDataSetChanged();  
                    contactingText.setText(Html.fromHtml("已锁定与<font color='#ff6700'>" + item.getRealName() + "</font>洽谈中"));
                    if (!isMyOrderRelease) {
                        // Event type 4 carries the orderId and the new status, so order lists
                        // elsewhere can update this order without a reload.
                        TabOrderRobEvent event = new TabOrderRobEvent(4, orderId, status);
                        EventBus.getDefault().post(event);
                    } else {
                        MyOrderReleaseEvent event = new MyOrderReleaseEvent(4, orderId, status);
                        EventBus.getDefault().post(event);
                    }
                    dismissProgressDialog();
                    showToast("申请洽谈成功");
                }

                @Override
                public void onError(String code, String message) {
                    showToast(message);
                    dismissProgressDialog();
                }
            }, this);
        }
    }

    @Override
    public void onSend(int userId, String realName) {
        if (!pullRefreshLayout.isRefreshing()) {
            Intent intent = new Intent();
            Uri.Builder builder = Uri.parse("rong://" + getActivity().getPackageName()).buildUpon();
            builder.appendPath("conversation")
                    .appendPath(RongPushClient.ConversationType.PRIVATE.getName())
                    .appendQueryParameter("targetId", "" + userId)
                    .appendQueryParameter("title", realName);
            intent.setData(builder.build());
            startActivity(intent);
        }
    }

    private void cancelDiscuss(final AcceptItem item) {
        // Ends talks with an acceptor. On success, both the order and the item return to their
        // open states, 101 and 201, and the header shows the initiated text again.
        if (!pullRefreshLayout.isRefreshing()) {
            showProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
            params.put("orderId", "" + orderId);
            params.put("orderAcceptId", "" + item.getOrderAcceptId());

            VolleyHelper.request(ApiConfig.ApiPath.cancelDiscussOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                @Override
                public void onSuccess(BaseBean data) {
                    orderDetail.setStatus(101);
                    status = 101;
                    contactingText.setText("发起中");
                    item.setStatus(201);
                    acceptAdapter.setRole(status);
                    acceptAdapter.setMatchStatus(orderType);
                    acceptAdapter.notifyDataSetChanged(); 
                    // Posts the same type 4 event as onTalk, with status now 101.
                    if (!isMyOrderRelease) {
                        TabOrderRobEvent event = new TabOrderRobEvent(4, orderId, status);
                        EventBus.getDefault().post(event);
                    } else {
                        MyOrderReleaseEvent event = new MyOrderReleaseEvent(4, orderId, status);
                        EventBus.getDefault().post(event);
                    }
                    dismissProgressDialog();
                    showToast("取消洽谈成功");
                }

                @Override
                public void onError(String code, String message) {
                    showToast(message);
                    dismissProgressDialog();
                }
            }, this);
        }
    }

    private void dealOrder(final AcceptItem item) {
        // Closes the deal with the chosen acceptor. Unlike cancelDiscuss, it does not check for a
        // running refresh, because it is reached only from the popup that onCooperate opens
        // outside a refresh.
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        params.put("orderAcceptId", "" + item.getOrderAcceptId());
        VolleyHelper.request(ApiConfig.ApiPath.dealOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                // The order becomes 103 and the item 203. The adapter is told the new status so
                // the rows change their actions.
                orderDetail.setStatus(103);
                status = 103;
                item.setStatus(203);
                acceptAdapter.setRole(status);
                acceptAdapter.setMatchStatus(orderType);
                acceptAdapter.notifyDataSetChanged();  
                if (!isMyOrderRelease) {
                    TabOrderRobEvent event = new TabOrderRobEvent(4, orderId, status);
                    EventBus.getDefault().post(event);
                } else {
                    MyOrderReleaseEvent event = new MyOrderReleaseEvent(4, orderId, status);
                    EventBus.getDefault().post(event);
                }
                contactingText.setText(Html.fromHtml("已与<font color='#ff6700'>" + item.getRealName() + "</font>完成合作"));
                dismissProgressDialog();
                showToast("申请合作成功");
                // Matches what bindData shows an owner for a 103 order: edit and delete hidden,
                // republish visible.
                lineEdit.setVisibility(View.GONE);
                lineDelete.setVisibility(View.GONE);
                lineRepublish.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
                dismissProgressDialog();
            }
        }, this);
    }

    private RoundImageView headImage;
    private TextView realNameText;
    private TextView companyNameText;
    private TextView verifyText;
    private TextView createTimeText;
    private ImageView typeIcon;
    private TextView typeText;
    private TextView contactingText;
    private ImageView statusIcon;
    private TextView amountText;
    private TextView periodText;
    private TextView orderDescText;
    private TextView acceptCountText;
    private TextView viewNumText;
    private TextView cityNameText;
    /**
     * The last bound detail. It stays null until the first bindData, which is why both share paths
     * depend on a successful load.
     */
    private OrderDetail orderDetail;
    private int orderType;
    /**
     * A local copy of the order status. Action callbacks change it without a reload, and onClick,
     * onItemClick and the adapter branch on it.
     */
    private int status;
    /**
     * Filled once in initData from string-array resources, and read only while bindData formats
     * the header.
     */
    private String[] orderTypeOptions;
    private String[] yesNoOptions;
    private String[] hasNoOptions;
    private String[] identityOptions;
    private String[] ageOptions;
    private String[] genderOptions;
    private String[] marriageOptions;
    private String[] assetOptions;
    private String[] loanPurposeOptions;
    private String[] repaymentSourceOptions;
    /**
     * The creator's mobile from the last bind, used by the phone action.
     */
    private String mobile;

    //===========对象============
    private RelativeLayout headView;
    private RecyclerView picturesView;
    protected ListView listView;
    protected LoadMoreListViewContainer loadMoreContainer;
    protected PtrClassicFrameLayout pullRefreshLayout;

    private String portraitUrl;
    private boolean isAnonymous;
    private boolean isMyOrder;

    private LinearLayout linePic;
    private LinearLayout lineCard;
    private LinearLayout lineShare;
    private LinearLayout lineTop;
    private LinearLayout lineReplyCount;
    private LinearLayout lineMyAccept;
    private LinearLayout lineEdit;
    private LinearLayout lineDelete;
    private LinearLayout lineCancelAccept;
    private LinearLayout linePriceRefund;
    private LinearLayout lineRefund;
    private LinearLayout lineApplyButtons;
    private LinearLayout linePhone;
    private LinearLayout lineRepublish;

    private Button acceptOrderButton;
    private Button applyPerfectButton;
    private Button applyAdjustButton;
    private Button refundButton;
    private Button telButton;

    private TextView editText;
    private TextView deleteText;
    private TextView replyCountText;
    
    private AlertSelectDialogFragment deleteDialog;
    private PictureAdapter pictureAdapter;
    private RadioDialogFragment cancelReasonDialog;
    /**
     * Labels for the cancel dialog. cancelOrder matches the chosen label against the same literals
     * to pick a cancelCode.
     */
    private ArrayList<Object> cancelReasons;

    private LinearLayout refundSuccessLayout;
    private LinearLayout linePrice;
    private TextView priceText;
    private ImageView priceIcon;
    private TextView discountPriceText;
    private TextView discountTagText;
    private LinearLayout lineRule;
    /**
     * Each of these dialogs is built on first use and then shown again from the same instance,
     * together with the listeners made at that time.
     */
    private MsgDialogFragment cancelAcceptDialog;
    private MsgDialogFragment cancelAcceptErrorDialog;
    private MsgDialogFragment attendDialog;
    private MsgDialogFragment payDialog;
    private MsgDialogFragment countDialog;

    //===============================订单操作===============================
    //apply=======================
    private void adjustOrderApply() {
        // Asks the server whether this acceptance may still be adjusted, using the acceptance id
        // from the detail. Only on success does the form open, in adjust mode with applyOrderId.
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("acceptOrderId", "" + orderDetail.getOrderAcceptId());
        VolleyHelper.request(ApiConfig.ApiPath.isUpdateOrderAcceptDetail.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                dismissProgressDialog();
                startActivity(newIntent(ApplyOrderActivity.class).putExtra("orderId", orderId).putExtra("orderType", orderType).putExtra("applyOrderId", applyOrderId).putExtra("isAdjust", true));
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
                dismissProgressDialog();
            }
        }, this);
    }

    //delete=======================
    private void showDeleteOrderDialog() {
        // A new dialog is built on every call, unlike the cached dialogs below.
        deleteDialog = new AlertSelectDialogFragment()
                .setTitle(getString(R.string.release_order_delete_title))
                .setMessage(getString(R.string.release_order_delete_content))
                .setOkButton(new AlertSelectDialogFragment.OnOkClickListener() {
                    @Override
                    public void onOkClick(AlertSelectDialogFragment fragment) {
                        showProgressDialog();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
                        params.put("orderId", "" + orderId);
                        // Deletes the order. On success, an event of type 2 with the orderId lets
                        // other lists drop it, and the host activity finishes.
                        VolleyHelper.request(ApiConfig.ApiPath.deleteOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                            @Override
                            public void onSuccess(BaseBean data) {
                                dismissProgressDialog();
                                showToast(getString(R.string.release_order_delete_success));
                                if (!isMyOrderRelease) {
                                    TabOrderRobEvent event = new TabOrderRobEvent();
                                    event.setOrderID(orderId);
                                    event.setType(2);
                                    EventBus.getDefault().post(event);
                                } else {
                                    MyOrderReleaseEvent event = new MyOrderReleaseEvent();
                                    event.setOrderID(orderId);
                                    event.setType(2);
                                    EventBus.getDefault().post(event);
                                }
                                getActivity().finish();
                            }

                            @Override
                            public void onError(String code, String message) {
                                dismissProgressDialog();
                                showToast(message);
                            }
                        }, OrderDetailFragment.this);
                        // The dialog is dismissed as soon as the request is sent, without waiting
                        // for the response. The progress dialog covers the wait.
                        fragment.dismissAllowingStateLoss();
                    }
                }, getString(R.string.release_order_delete_ok))
                .setOkBackground(R.drawable.btn_red_round_selector)
                .setOkTextColor(R.color.text_normal_white)
                .setCancelButton(new AlertSelectDialogFragment.OnCancelClickListener() {
                    @Override
                    public void onCancelClick(AlertSelectDialogFragment fragment) {
                        fragment.dismissAllowingStateLoss();
                    }
                }, getString(R.string.release_order_delete_cancel));
        deleteDialog.show(getChildFragmentManager(), "DeleteDialog");
    }

    //cancel=======================
    private void showCancelReasonDialog() {
        // Built once. The radio list starts with its last entry, "other", selected, and choosing
        // "other" requires typed text before the order is cancelled.
        if (cancelReasonDialog == null) {
            cancelReasons = new ArrayList<Object>();
            cancelReasons.add("已经不需要钱了");
            cancelReasons.add("在其他平台做好了");
            cancelReasons.add("长时间没人接单");
            cancelReasons.add("甩单测试闹着玩的");
            cancelReasons.add("其他");
            cancelReasonDialog = new RadioDialogFragment()
                    .setTitle("撤销原因")
                    .setItems(cancelReasons)
                    .setSelectedPositions(new Integer[]{cancelReasons.size() - 1})
                    .setSelectionListener(new RadioDialogFragment.SelectionListener() {
                        @Override
                        public void onPositiveClick(RadioDialogFragment fragment, Object value, String editTextValue, boolean isOtherSelected) {
                            if (isOtherSelected && TextUtils.isEmpty(editTextValue)) {
                                showToast("请填写撤销原因");
                            } else {
                                cancelOrder(value, editTextValue);
                                fragment.dismissAllowingStateLoss();
                            }
                        }

                        @Override
                        public void onNegativeClick(RadioDialogFragment fragment) {
                            fragment.dismissAllowingStateLoss();
                        }
                    });
        }
        cancelReasonDialog.show(getChildFragmentManager(), "RadioDialog");
    }

    private void showCompleteProfileDialog() {
        if (attendDialog == null) {
            // The profile dialog has only a confirm button, which opens the business card editor.
            // Cancel is hidden, so the user leaves by confirming or dismissing the dialog.
            View view = getLayoutInflater(null).inflate(R.layout.dialog_personal_info, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_top);
            textView.setText("请先完善个人名片资料");
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "smrz_02");
                    attendDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(BusinessCardEditActivity.class));
                }
            });
            view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            attendDialog = new MsgDialogFragment().setContent(view);
        }
        attendDialog.show(getChildFragmentManager(), "Attend");
    }

    private void showBalanceInsufficientDialog() {
        if (payDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_msg_red_white, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_top);
            // A transparent highlight and LinkMovementMethod are both needed for the ClickableSpan
            // below to receive taps without a coloured flash.
            textView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.app_transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText("您的可用余额不足，请充值补足可用余额后才能接单。");
            SpannableString spStr = new SpannableString("查看接单规则");
            // The rule link covers the whole appended span. Tapping it closes the dialog before
            // opening the accept rules in the WebView screen.
            spStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    payDialog.dismissAllowingStateLoss();
                    MobclickAgent.onEvent(getContext(), "dzxq_jdgz");
                    startActivity(newIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("url", ApiConfig.getPageUrl("apiOrder/recieveRule")).putExtra("title", "接单规则"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in blue over the default link style.
                    ds.setColor(ContextCompat.getColor(getContext(), R.color.text_normal_blue));
                }
            }, 0, spStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(spStr);
            Button button = (Button) view.findViewById(R.id.btn_ok);
            // The confirm button is relabelled for recharging and opens the payment screen. Cancel
            // only closes the dialog.
            button.setText("立即充值");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(getContext(), "dzxq_ljcz");
                    payDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(AccountPayActivity.class));
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismissAllowingStateLoss();
                }
            });
            payDialog = new MsgDialogFragment().setContent(view);
        }
        payDialog.show(getChildFragmentManager(), "Pay");
    }

    private void showAcceptLimitDialog() {
        if (countDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_msg_red_white, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_top);
            // Uses the same red-and-white layout as the balance dialog, but with no link span. Its
            // only action leads to the payment screen.
            textView.setText("您的接单次数已超过上限，无法再接单，您可以");
            Button button = (Button) view.findViewById(R.id.btn_ok);
            button.setText("充值提升次数");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(AccountPayActivity.class));
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countDialog.dismissAllowingStateLoss();
                }
            });
            countDialog = new MsgDialogFragment().setContent(view);
        }
        countDialog.show(getChildFragmentManager(), "Count");
    }

    private void cancelOrder(Object value, String editTextValue) {
        showProgressDialog();
        // Typed text, when present, becomes cancelDesc. Otherwise the chosen label does. Example:
        // choosing the third reason with no text sends that label as cancelDesc and cancelCode
        // 1503.
        final String cancelReason = TextUtils.isEmpty(editTextValue) ? value.toString() : editTextValue;
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        params.put("orderId", "" + orderId);
        params.put("cancelDesc", cancelReason);
        // The labels must stay identical to those in showCancelReasonDialog. A label with no match
        // sends no cancelCode at all.
        if ("已经不需要钱了".equals(value.toString())) {
            params.put("cancelCode", "1501");
        } else if ("在其他平台做好了".equals(value.toString())) {
            params.put("cancelCode", "1502");
        } else if ("长时间没人接单".equals(value.toString())) {
            params.put("cancelCode", "1503");
        } else if ("甩单测试闹着玩的".equals(value.toString())) {
            params.put("cancelCode", "1504");
        } else if ("其他".equals(value.toString())) {
            params.put("cancelCode", "1599");
        }
        VolleyHelper.request(ApiConfig.ApiPath.cancelOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                // Only the local status changes to 105. The delete item now deletes rather than
                // cancels, and the adapter redraws for a cancelled order.
                status = 105;
                acceptAdapter.setRole(status);
                acceptAdapter.setMatchStatus(orderType);
                acceptAdapter.notifyDataSetChanged();  
                if (!isMyOrderRelease) {
                    TabOrderRobEvent event = new TabOrderRobEvent(4, orderId, status);
                    EventBus.getDefault().post(event);
                } else {
                    MyOrderReleaseEvent event = new MyOrderReleaseEvent(4, orderId, status);
                    EventBus.getDefault().post(event);
                }
                // The reason the user gave is shown in red, as bindData shows the server's cancel
                // text for status 105.
                contactingText.setText(Html.fromHtml("<font color='#e73828'>" + cancelReason + "</font>"));
                dismissProgressDialog();
                showToast(getString(R.string.release_order_revoke_success));
                lineEdit.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                // This matches what bindData shows for an owner's 105 order: edit hidden,
                // and delete visible and relabelled "删除".
                lineDelete.setVisibility(View.VISIBLE);
                deleteText.setText("删除");
            }

            @Override
            public void onError(String code, String message) {
                showToast(message);
                dismissProgressDialog();
            }
        }, this);
    }

    private void showCancelAcceptDialog() {
        // The analytics event is logged on every open, before the cached dialog is built or shown.
        MobclickAgent.onEvent(getContext(), "jd_qxjd");
        if (cancelAcceptDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_cancel_accept, null);
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the request starts, so the progress dialog is
                    // the only thing shown while it runs.
                    cancelAcceptDialog.dismissAllowingStateLoss();
                    removeAcceptOrder();
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelAcceptDialog.dismissAllowingStateLoss();
                }
            });
            cancelAcceptDialog = new MsgDialogFragment().setContent(view);
        }
        cancelAcceptDialog.show(getChildFragmentManager(), "CancelAccept");
    }

    private void showCancelAcceptError(String msg) {
        // The error dialog is built once. Later calls only replace the message in its existing
        // content view before showing it again.
        if (cancelAcceptErrorDialog == null) {
            View view = getLayoutInflater(null).inflate(R.layout.dialog_cancel_accept_error, null);
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelAcceptErrorDialog.dismissAllowingStateLoss();
                }
            });
            TextView textView = (TextView) view.findViewById(R.id.msg);
            textView.setText(msg);
            cancelAcceptErrorDialog = new MsgDialogFragment().setContent(view);
        } else {
            TextView textView = (TextView) cancelAcceptErrorDialog.getContent().findViewById(R.id.msg);
            textView.setText(msg);
        }
        cancelAcceptErrorDialog.show(getChildFragmentManager(), "CancelAcceptError");
    }

    private void removeAcceptOrder() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        // Withdraws this viewer's acceptance by its acceptance id. On success, the whole host
        // activity refreshes, because ownership, buttons and the acceptor list all change.
        params.put("acceptOrderId", "" + orderDetail.getOrderAcceptId());
        VolleyHelper.request(ApiConfig.ApiPath.removeAcceptOrder.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                dismissProgressDialog();
                if (getActivity() != null)
                    ((OrderDetailActivity) getActivity()).refreshFragments();
            }

            @Override
            public void onError(String code, String message) {
                // These three codes get the dedicated error dialog with the server's message, and
                // any other failure is a toast.
                if ("030107".equals(code) || "030108".equals(code) || "030109".equals(code)) {
                    showCancelAcceptError(message);
                } else {
                    showToast(message);
                }
                dismissProgressDialog();
            }
        }, this);
    }

    /**
     * Adds diff to the running count. bindData passes the server total after resetting the
     * count to 0, and other callers can pass a positive or negative change. A count of 0 shows the
     * placeholder text.
     */
    public void updateCommentCount(int diff) {
        commentCount += diff;
        // Public, so it may be called before initData has found the view. The count still
        // accumulates, and the text appears at the next call after the view exists.
        if (replyCountText != null) {
            if (commentCount == 0)
                replyCountText.setText(Html.fromHtml("留言<font color='#999999'>（暂无留言,赶快抢占沙发）</font>"));
            else
                replyCountText.setText(Html.fromHtml("留言<font color='#999999'>（" + commentCount + "）</font>"));
        }
    }

    /**
     * The running comment total shown in the reply row. bindData resets it, and updateCommentCount
     * adjusts it.
     */
    private int commentCount;

    @Override
    protected void onLoadFailed(String errorCode, String errorMsg) {
        // bindData does not run on a failed load, so loadAcceptList does not either. This releases
        // the load-more and pull-refresh indicators the same way loadAcceptList's error path does,
        // and leaves sharing disabled.
        if (getActivity() != null)
            getActivity().findViewById(R.id.iv_share).setEnabled(false);
        loadMoreContainer.setLoadMoreEnabled(true);
        loadMoreContainer.loadMoreFinish(false, true);
        pullRefreshLayout.refreshComplete();
    }

    @Override
    protected void onLoadStart() {
        // Sharing is turned off while a detail load runs, so a share never reads half-updated
        // header text.
        if (getActivity() != null)
            getActivity().findViewById(R.id.iv_share).setEnabled(false);
    }

    @Override
    protected void onLoadFinish() {
        // Turns sharing back on once the load has finished.
        if (getActivity() != null)
            getActivity().findViewById(R.id.iv_share).setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter and items makes the next loadAcceptList, after the view is
        // recreated, build a new adapter on page 1 for the new ListView.
        acceptAdapter = null;
        acceptItems = null;
        // Clears the share library's static Config.dialog field when this view is destroyed.
        Config.dialog = null;
    }

    @Override
    public void onPictureClick(View view, int position) {
        MobclickAgent.onEvent(getContext(), "dzxq_tpck");
        Intent intent = new Intent(getActivity(), SelectImagePagerActivity.class);
        intent.putExtra("image_index", position);
        // Passes the whole picture list with the tapped index, so the pager opens on that picture
        // and can swipe to the others.
        intent.putExtra("image_urls", orderDetail.getPicList());
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK refreshes every fragment in OrderDetailActivity. Other
        // result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (getActivity() != null)
                ((OrderDetailActivity) getActivity()).refreshFragments();
        }
    }
}
