/*
 * Shows the signed-in user's wallet balances and lets the user top up, read a help page, view an
 * order-count page or start a withdrawal, with a guide overlay shown once. getUrl and putParams
 * supply the myAccount endpoint and token for the base class's request, and bindData writes the
 * returned MyWallet into three amount views. onResume calls loadData, so the data is fetched again
 * each time the screen returns to the front. A withdrawal first asks the server whether it is
 * allowed: success opens the withdrawal screen, one error code opens a real-name verification
 * prompt, and other errors become a toast.
 */
package com.sylalio.kdw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.AccountPayActivity;
import com.sylalio.kdw.activity.AccountVerifyActivity;
import com.sylalio.kdw.activity.AccountWithdrawalsActivity;
import com.sylalio.kdw.activity.WebviewActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.MyWallet;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.ApiConfig.ApiPath;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.component.volley.VolleyHelper.ResponseCallback;
import com.sylalio.kdw.fragment.dialog.MsgDialogFragment;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.GuideOverlay;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包
 *
 */
public class MyWalletFragment extends BaseDataFragment<MyWallet> {

    private TextView totalAmountView, availAmountView, freeAmountView, bottomInfoView, howToPayView;
    private Button withdrawalsButton, payButton;
    private GuideOverlay guideView;
    /**
     * Latest value passed to onHiddenChanged. It stays false until the first change, so a fragment
     * that was never hidden counts as visible.
     */
    private boolean hidden;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_wallet;
    }

    @Override
    protected String getUrl() {
        return ApiPath.myAccount.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        toastOnError = false;
        totalAmountView = (TextView) findView(R.id.total_amount);
        availAmountView = (TextView) findView(R.id.avail_amount);
        freeAmountView = (TextView) findView(R.id.free_amount);
        withdrawalsButton = (Button) findView(R.id.withdrawals);
        payButton = (Button) findView(R.id.pay);
        bottomInfoView = (TextView) findView(R.id.bottom_info);
        howToPayView = (TextView) findView(R.id.tv_how_pay);
        howToPayView.setOnClickListener(this);
        withdrawalsButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan added below; without
        // it the span would be drawn but would not react.
        bottomInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString string = new SpannableString("查看我的接单次数");
        // The span covers the whole appended string, so any tap on it opens the order-count page
        // in a web view, with the user's token in the page URL.
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MobclickAgent.onEvent(getContext(), "wdqb_jdcs");
                startActivity(newIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("title", "我的接单次数").putExtra("url",
                        ApiConfig.getPageUrl("apiAccount/recieveNum?oauthToken="
                            + ApplicationController.getLoginUser().getOauthToken())));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default link styling runs first and then its color is replaced with the
                // app's blue, so the underline stays.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.text_normal_blue));
            }
        }, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomInfoView.append(string);
    }

    @Override
    protected void bindData(final MyWallet wallet) {
        // Each amount goes through formatGroupedTwoDecimals before display, and the guide check
        // follows every successful bind.
        totalAmountView.setText(CommonUtils.formatGroupedTwoDecimals(wallet.getTotalAmount()));
        availAmountView.setText(CommonUtils.formatGroupedTwoDecimals(wallet.getAvailAmount()));
        freeAmountView.setText(CommonUtils.formatGroupedTwoDecimals(wallet.getFreeAmount()));
        showGuide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Covers the case where data arrived while hidden. In that case bindData skipped the
        // guide, and it is shown once the fragment becomes visible.
        if (dataLoaded) {
            showGuide();
        }
    }

    private void showGuide() {
        // guideView stays set after the first show, so the overlay is built at most once per
        // fragment instance, and never while the fragment is hidden.
        if (guideView == null && !hidden) {
            guideView = new GuideOverlay(getContext());
            guideView.show(getActivity(), new int[]{R.mipmap.guide_3}, "my_wallet_1");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The switch then acts only on the three views
        // this fragment registered in initData.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_how_pay:
                startActivity(newIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("title", "如何充值").putExtra("url", ApiConfig.getPageUrl("apiAccount/recharge")));
                break;
            case R.id.withdrawals:
                MobclickAgent.onEvent(getContext(), "wdqb_tx");
                requestWithdraw();
                break;
            case R.id.pay:
                MobclickAgent.onEvent(getContext(), "wdqb_cz");
                startActivity(newIntent(AccountPayActivity.class));
                break;
        }
    }

    private void requestWithdraw() {
        // The progress dialog is dismissed on both callback paths before anything else happens.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
        VolleyHelper.request(ApiPath.isMyAccountWithdraw.getUrl(), params, new ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                dismissProgressDialog();
                startActivity(newIntent(AccountWithdrawalsActivity.class));
            }

            @Override
            public void onError(String code, String message) {
                dismissProgressDialog();
                // This one error code leads to the verification prompt instead of a toast with the
                // server message.
                if ("080004".equals(code)) {
                    showVerifyDialog();
                } else {
                    showToast(message);
                }
            }
        }, this);
    }

    /**
     * Built lazily on the first verification error and reused afterwards.
     */
    private MsgDialogFragment verifyDialog;

    private void showVerifyDialog() {
        if (verifyDialog == null) {
            View layout = getLayoutInflater(null).inflate(R.layout.dialog_msg_red_white, null);
            TextView tv = (TextView) layout.findViewById(R.id.tv_top);
            tv.setText("为了您的账户安全，请您在提现前进行实名认证");
            Button button = (Button) layout.findViewById(R.id.btn_ok);
            button.setText("立即实名");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both button handlers read this field, which is assigned before the dialog is
                    // ever shown. dismissAllowingStateLoss lets the dismissal go ahead even if the
                    // state is already saved.
                    verifyDialog.dismissAllowingStateLoss();
                    startActivity(newIntent(AccountVerifyActivity.class));
                }
            });
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyDialog.dismissAllowingStateLoss();
                }
            });
            verifyDialog = new MsgDialogFragment().setContent(layout);
        }
        // Skips showing when the dialog is already attached, so a repeated error does not add it
        // twice.
        if (!verifyDialog.isAdded()) {
            verifyDialog.show(getChildFragmentManager(), "Verify");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets balances change after returning from the top-up or
        // withdrawal screens.
        loadData();
    }
}
