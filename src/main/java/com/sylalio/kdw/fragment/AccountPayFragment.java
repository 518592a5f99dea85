/*
 * Lets the user enter a recharge amount and posts it to the recharge endpoint. onCreateView
 * inflates the layout, and onActivityCreated then finds the field and button that later steps rely
 * on. A tap passes the fast-click guard into submit, which checks the amount, shows a progress
 * dialog and sends the token with the amount. Both callbacks dismiss the dialog and show a toast;
 * success also closes the host activity.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.DecimalInputFilter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户充值fragment：输入金额（最多两位小数）并提交充值。
 * The backend answers every recharge with an error message (no payment service here), which is
 * shown as it comes.
 */
public class AccountPayFragment extends BaseFragment {
    private EditText amountEdit;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_pay, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        amountEdit = findView(R.id.amount);
        submitButton = findView(R.id.btn_submit);
        amountEdit.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        submitButton.setOnClickListener(this);
        showKeyboard(amountEdit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // Rapid repeat taps are dropped by CommonUtils.isFastClick before they reach
                // submit, so one tap sends at most one request.
                if (!CommonUtils.isFastClick()) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // Empty or unparsable input counts as 0 and is refused.
        BigDecimal amount = CommonUtils.parseAmount(amountEdit.getText().toString());
        // signum() is 0 for any zero value, so "0.00" is refused just like empty input, while
        // "0.01" passes.
        if (amount.signum() <= 0) {
            showToast(getString(R.string.account_pay_amount_error));
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
        // toPlainString keeps the amount out of exponent notation; a value held as 1E+3 is sent as
        // "1000".
        params.put("amount", amount.toPlainString());
        VolleyHelper.request(ApiConfig.ApiPath.recharge.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                dismissProgressDialog();
                showToast(getString(R.string.account_pay_success));
                // Only success closes the screen; on error it stays open with the amount in place,
                // so the user can correct it and submit again.
                getActivity().finish();
            }

            @Override
            public void onError(String code, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        }, this);
    }
}
