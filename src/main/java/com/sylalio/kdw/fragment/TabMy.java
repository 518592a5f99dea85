package com.sylalio.kdw.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AccountSignInActivity;
import com.sylalio.kdw.activity.AccountVerifyActivity;
import com.sylalio.kdw.activity.BusinessCardActivity;
import com.sylalio.kdw.activity.BusinessCardEditActivity;
import com.sylalio.kdw.activity.FeedBackActivity;
import com.sylalio.kdw.activity.MyCircleActivity;
import com.sylalio.kdw.activity.MyCreditActivity;
import com.sylalio.kdw.activity.MyMeetActivity;
import com.sylalio.kdw.activity.MyOrderActivity;
import com.sylalio.kdw.activity.MyRelationActivity;
import com.sylalio.kdw.activity.MyWalletActivity;
import com.sylalio.kdw.activity.RecommendActivity;
import com.sylalio.kdw.activity.SettingActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountBaseInfo;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.view.GuideOverlay;
import com.sylalio.kdw.view.RoundImageView;

import io.rong.imkit.RongIM;

import java.util.Map;

/**
 * 首页：我的
 *
 */
public class TabMy extends BaseDataFragment<AccountBaseInfo> {
    private TextView totalAmountText;
    private TextView nameText;
    private TextView mobileText;
    private ImageView feedbackImage;
    private RoundImageView headImage;
    private LinearLayout headLine;
    private LinearLayout creditLine;
    private LinearLayout circleLine;
    private LinearLayout meetLine;
    private ImageView msgIcon;
    private TextView notifyBadge;
    private LinearLayout needMoreLine;
    private LinearLayout relationLine;
    private LinearLayout msgLine;
    private LinearLayout settingLine;
    private LinearLayout orderLine;
    private LinearLayout recommendLine;
    private TextView titleText;
    private LinearLayout walletLine;
    private LinearLayout certificationLine;
    private TextView certificationText;
    private AccountBaseInfo accountInfo;
    private TextView verifyStatusText;
    private GuideOverlay infoDialog;

    private boolean hidden = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_tab_my;
    }

    /**
     * Every load sends the logged-in user's token, so getLoginUser() must return a user whenever
     * this tab loads.
     */
    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.baseInfo.getUrl();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toastOnError = false;
        titleText = (TextView) findView(R.id.title);
        msgIcon = (ImageView) findView(R.id.iv_msg);
        notifyBadge = (TextView) findView(R.id.notify);
        settingLine = (LinearLayout) findView(R.id.line_setting);
        creditLine = (LinearLayout) findView(R.id.line_credit);
        orderLine = (LinearLayout) findView(R.id.line_order);
        headLine = (LinearLayout) findView(R.id.line_head);
        relationLine = (LinearLayout) findView(R.id.line_relation);
        circleLine = (LinearLayout) findView(R.id.line_circle);
        meetLine = (LinearLayout) findView(R.id.line_meet);
        needMoreLine = (LinearLayout) findView(R.id.line_need_more);
        feedbackImage = (ImageView) findView(R.id.feedback);
        recommendLine = (LinearLayout) findView(R.id.line_recommend);
        msgLine = (LinearLayout) findView(R.id.line_msg);
        walletLine = (LinearLayout) findView(R.id.line_wallet);
        certificationLine = (LinearLayout) findView(R.id.line_certification);
        certificationText = (TextView) findView(R.id.certification);
        totalAmountText = (TextView) findView(R.id.total_amount);
        nameText = (TextView) findView(R.id.name);
        mobileText = (TextView) findView(R.id.mobile);
        headImage = (RoundImageView) findView(R.id.head);
        verifyStatusText = (TextView) findView(R.id.is_verify);

        titleText.setText(getString(R.string.my_title));
        settingLine.setOnClickListener(this);
        creditLine.setOnClickListener(this);
        orderLine.setOnClickListener(this);
        headLine.setOnClickListener(this);
        relationLine.setOnClickListener(this);
        circleLine.setOnClickListener(this);
        meetLine.setOnClickListener(this);
        needMoreLine.setOnClickListener(this);
        feedbackImage.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        msgLine.setOnClickListener(this);
        recommendLine.setOnClickListener(this);
        walletLine.setOnClickListener(this);
        certificationLine.setOnClickListener(this);
        ((AnimationDrawable) feedbackImage.getDrawable()).start();
        // The credit row is always hidden here, so its click case cannot be reached while this
        // line stays.
        creditLine.setVisibility(View.GONE);
    }

    @Override
    protected void bindData(AccountBaseInfo data) {
        accountInfo = data;
        nameText.setText(data.getName());
        mobileText.setText(data.getMobile());
        // The verified badge shows only for status 1; any other value hides it.
        verifyStatusText.setVisibility(data.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        totalAmountText.setText(data.getTotalAmount());
        // Each real-name status code picks the row's label. Only 3301 shows the real name and
        // disables the row. Unknown codes also disable it, with an empty label.
        switch (data.getRealNameStatus()) {
            case 3300:
                certificationLine.setEnabled(true);
                certificationText.setText("认证审核中");
                break;

            case 3301:
                certificationLine.setEnabled(false);
                certificationText.setText(data.getRealName());
                break;

            case 3302:
                certificationLine.setEnabled(true);
                certificationText.setText("认证未通过");
                break;

            case 3399:
                certificationLine.setEnabled(true);
                certificationText.setText("去认证");
                break;

            default:
                certificationLine.setEnabled(false);
                certificationText.setText("");
                break;
        }
        // Any non-zero value shows the row that opens the card editor.
        if (data.getNeedMoreInfo() == 0) {
            needMoreLine.setVisibility(View.GONE);
        } else {
            needMoreLine.setVisibility(View.VISIBLE);
        }
        // The unread badge is refreshed on every bind, which happens on each resume load.
        updateMessageCount();
        // Keeps the stored login user's portrait URL in step with the latest account data.
        ApplicationController.getLoginUser().setUserHeadUrl(data.getPortraitUrl());
        Glide.with(this).load(data.getPortraitUrl()).placeholder(R.drawable.head_default).dontAnimate().into(headImage);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.line_credit:
                startActivity(newIntent(MyCreditActivity.class));
                break;

            case R.id.tv_right:
                startActivity(newIntent(AccountSignInActivity.class));
                break;

            case R.id.line_order:
                MobclickAgent.onEvent(getContext(), "wddz_1101");
                startActivity(newIntent(MyOrderActivity.class));
                break;

            case R.id.line_circle:
                MobclickAgent.onEvent(getContext(), "wdqz_1103");
                startActivity(newIntent(MyCircleActivity.class).putExtra("isMyCard", true));
                break;

            case R.id.line_msg:
            case R.id.iv_msg:
                MobclickAgent.onEvent(getContext(), "wd_ysxxan");
                // Without a RongIM instance only a progress dialog is shown. A later tap that
                // finds an instance dismisses it before opening the conversation list.
                if (RongIM.getInstance() != null) {
                    dismissProgressDialog();
                    RongIM.getInstance().startConversationList(getActivity());
                } else {
                    showProgressDialog();
                }
                break;

            case R.id.line_head:
                startActivity(newIntent(BusinessCardActivity.class));
                break;

            case R.id.line_need_more:
                MobclickAgent.onEvent(getContext(), "wd_grzlws");
                startActivity(newIntent(BusinessCardEditActivity.class));
                break;

            case R.id.line_meet:
                MobclickAgent.onEvent(getContext(), "wdjh_1103");
                startActivity(newIntent(MyMeetActivity.class));
                break;

            case R.id.line_wallet:
                MobclickAgent.onEvent(getContext(), "wdqb");
                startActivity(newIntent(MyWalletActivity.class));
                break;

            case R.id.line_certification:
                MobclickAgent.onEvent(getContext(), "smrz_01");
                startActivity(newIntent(AccountVerifyActivity.class));
                break;

            case R.id.line_recommend:
                MobclickAgent.onEvent(getContext(), "wdtj_1102");
                startActivity(newIntent(RecommendActivity.class).putExtra("inviteCode", accountInfo.getInviteCode()));
                break;

            case R.id.line_relation:
                MobclickAgent.onEvent(getContext(), "hygx_1105");
                startActivity(newIntent(MyRelationActivity.class));
                break;

            case R.id.line_setting:
                MobclickAgent.onEvent(getContext(), "wdsz_1107");
                startActivity(newIntent(SettingActivity.class));
                break;

            case R.id.feedback:
                startActivity(newIntent(FeedBackActivity.class));
                break;
        }
    }

    /**
     * Public and null-checked, because it can be called before initData has found the views.
     * Counts above 99 show "99+" (for example, 150 shows "99+"). Zero or less hides the badge and
     * shows the no-message bell.
     */
    public void updateMessageCount() {
        int count = RongImManager.getInstance().getUnreadCount();
        if (msgIcon != null) {
            if (count > 0) {
                msgIcon.setImageResource(R.drawable.bell_msg_yes);
            } else {
                msgIcon.setImageResource(R.drawable.bell_msg_no);
            }
        }
        if (notifyBadge != null) {
            if (count > 0) {
                notifyBadge.setText(count > 99 ? "99+" : (count + ""));
                notifyBadge.setVisibility(View.VISIBLE);
            } else {
                notifyBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the account info on every resume, so the name, amounts, verify state and badge
        // pick up changes made on other screens.
        super.onResume();
        loadData();
    }
}
