/*
 * Last withdrawal step. It reads the amount, account, method code and withdrawal info from the
 * arguments set by the input step and shows a summary. The CountDownButton requests an SMS code
 * through onPost, and submit sends the withdrawal with that code. On success it hides itself,
 * found by the tag "WithdrawalsVerify", and adds the success fragment.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountWithdrawInfo;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

public class AccountWithdrawalsVerifyFragment extends BaseFragment implements CountDownButton.OnPostListener {
    private TextView payAmountView;
    private TextView serviceChargeView;
    private TextView actualAmountView;
    private TextView withAccountView;
    private TextView rechTypeView;
    private TextView withNameView;
    private TextView phoneView;
    private CountDownButton getCodeButton;
    private Button submitButton;
    private EditText verifyCodeEdit;
    private AccountWithdrawInfo withdrawInfo;
    private int rechType;
    private double payAmount;
    private String withAccount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_withdrawals_verify, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These keys match those written by AccountWithdrawalsInputFragment. Without arguments the
        // amount stays 0, the method code 0 and the account null.
        if (getArguments() != null) {
            withdrawInfo = (AccountWithdrawInfo) getArguments().getSerializable("info");
            rechType = getArguments().getInt("rechType", 0);
            payAmount = getArguments().getDouble("payAmount", 0);
            withAccount = getArguments().getString("withAccount", "");
        }
        payAmountView = (TextView) findView(R.id.pay_amount);
        serviceChargeView = (TextView) findView(R.id.service_charge);
        actualAmountView = (TextView) findView(R.id.actual_amount);
        withAccountView = (TextView) findView(R.id.with_account);
        rechTypeView = (TextView) findView(R.id.rech_type);
        withNameView = (TextView) findView(R.id.with_name);
        phoneView = (TextView) findView(R.id.phone);
        submitButton = (Button) findView(R.id.submit);
        verifyCodeEdit = (EditText) findView(R.id.verify_code);
        getCodeButton = (CountDownButton) findView(R.id.btn_get_vify_code);
        payAmountView.setText(CommonUtils.formatGroupedTwoDecimals(payAmount) + "元");
        serviceChargeView.setText(withdrawInfo.getServiceCharge() + "元");
        // The amount received is the entered amount minus the charge: entering 98 with a charge of
        // 2 shows 96, formatted with grouping and two decimals.
        actualAmountView.setText(CommonUtils.formatGroupedTwoDecimals(payAmount - withdrawInfo.getServiceCharge()) + "元");
        withAccountView.setText(withAccount);
        withNameView.setText(withdrawInfo.getRealName());
        // Shows the bound mobile number in masked form as the place the code is sent.
        phoneView.setText("已绑定手机号" + CommonUtils.maskPhone(ApplicationController.getInstance().getUserMoblie()));
        // Codes 3201 and 3202, as chosen on the input step, select the two account labels; any
        // other code leaves the label as the layout set it.
        if (rechType == 3201) {
            rechTypeView.setText("支付宝账号");
        } else if (rechType == 3202) {
            rechTypeView.setText("银行卡账号");
        }
        submitButton.setOnClickListener(this);
        getCodeButton.setOnPostListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                // Only checks that a code was entered; whether it is correct is decided by the
                // server response.
                if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
                    showToast("请填写验证码");
                } else {
                    submitWithdraw();
                }
                break;
        }
    }

    private void submitWithdraw() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        // The amount is sent as Java's double text, so 98 becomes "98.0".
        params.put("withAmount", payAmount + "");
        params.put("withAccount", withAccount + "");
        params.put("rechType", rechType + "");
        params.put("captcha", verifyCodeEdit.getText().toString() + "");
        VolleyHelper.request(ApiConfig.ApiPath.myAccountWithdraw.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                // Resets the countdown so the button is usable again if the user comes back to
                // this step.
                getCodeButton.reset();
                dismissProgressDialog();
                // The callback can arrive after the fragment is detached, and then there is no
                // activity whose fragment manager could be used.
                if (getActivity() != null) {
                    AccountWithdrawalsSuccessFragment accountWithdrawalsSuccessFragment = new AccountWithdrawalsSuccessFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentByTag("WithdrawalsVerify"))
                            .add(R.id.fragment, accountWithdrawalsSuccessFragment, "WithdrawalsSuccess")
                            .commit();
                }
            }

            @Override
            public void onError(String error, String errorDesc) {
                showToast(errorDesc);
                dismissProgressDialog();
            }
        }, this);
    }

    @Override
    public void onPost(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        VolleyHelper.request(ApiConfig.ApiPath.myAccountWithdrawCaptcha.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean data) {
                showToast("短信验证码已发送，请注意查收");
            }

            @Override
            public void onError(String error, String errorDesc) {
                getCodeButton.reset();
                showToast(errorDesc);
            }
        }, this);
    }
}
