/*
 * First withdrawal step. It loads the withdrawal info, shows the available amount, service charge
 * and real name, and lets the user pick a payout method and enter an amount and account. When the
 * user taps next, the input is validated and the verify step is added. That step receives the
 * info, amount, account without spaces and method code through its arguments, while this fragment,
 * found by the tag "WithdrawalsInput", is hidden.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.AccountWithdrawInfo;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.view.RadioLinearLayoutGroup;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountWithdrawalsInputFragment extends BaseDataFragment<AccountWithdrawInfo> implements RadioLinearLayoutGroup.OnCheckedChangeListener {
    private TextView availAmountView;
    private TextView serviceChargeView;
    private TextView withAccountLabel;
    private TextView withNameView;
    private Button nextButton;
    private EditText payAmountEdit;
    private EditText withAccountEdit;
    private RadioLinearLayoutGroup payGroup;
    /**
     * Stored by bindData, then read by checkInput and passed on unchanged to the verify step.
     */
    private AccountWithdrawInfo withdrawInfo;
    private AtomicBoolean submitting = new AtomicBoolean(false);
    /**
     * Holds 3201 or 3202, set in onCheckedChanged from the chosen radio button, and forwarded to
     * the verify step.
     */
    private int rechType;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_withdrawals_input;
    }

    @Override
    protected String getUrl() {
        return ApiConfig.ApiPath.myAccountWithdrawInfo.getUrl();
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("oauthToken", ApplicationController.getInstance().getOauthToken());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        availAmountView = (TextView) findView(R.id.avail_amount);
        serviceChargeView = (TextView) findView(R.id.service_charge);
        nextButton = (Button) findView(R.id.btn_next);
        withAccountLabel = (TextView) findView(R.id.tv_with_account);
        withAccountEdit = (EditText) findView(R.id.with_account);
        withNameView = (TextView) findView(R.id.with_name);
        payAmountEdit = (EditText) findView(R.id.pay_amount);
        nextButton.setOnClickListener(this);
        payGroup = (RadioLinearLayoutGroup) findView(R.id.rg_pay);
        payGroup.setOnCheckedChangeListener(this);
        payGroup.check(R.id.ali_pay);
    }

    @Override
    protected void bindData(AccountWithdrawInfo data) {
        withdrawInfo = data;
        availAmountView.setText(getString(R.string.account_withdrawals_avail_amount, data.getAvailAmount()));
        serviceChargeView.setText(data.getServiceCharge() + "元");
        withNameView.setText(data.getRealName());
        // Passes 2 decimal places and the available amount to CommonUtils as the limits for the
        // amount field.
        CommonUtils.limitDecimalInput(payAmountEdit, 2, data.getAvailAmount());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Guards against a double tap adding two verify fragments; the flag is cleared
                // again right after the check.
                if (submitting.compareAndSet(false, true)) {
                    if (checkInput() && getActivity() != null) {
                        AccountWithdrawalsVerifyFragment accountWithdrawalsVerifyFragment = new AccountWithdrawalsVerifyFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", withdrawInfo);
                        // Parsing is reached only after checkInput has rejected an empty amount.
                        // The account loses all whitespace, so "6222 0000 1111" is sent as
                        // "622200001111".
                        bundle.putDouble("payAmount", Double.parseDouble(payAmountEdit.getText().toString()));
                        bundle.putString("withAccount", withAccountEdit.getText().toString().replaceAll("\\s",""));
                        bundle.putInt("rechType", rechType);
                        accountWithdrawalsVerifyFragment.setArguments(bundle);
                        // The verify fragment is added under the tag "WithdrawalsVerify", which it
                        // later uses to hide itself. This fragment must have been added under the
                        // tag "WithdrawalsInput" for the hide to find it.
                        getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentByTag("WithdrawalsInput"))
                                .add(R.id.fragment, accountWithdrawalsVerifyFragment, "WithdrawalsVerify")
                                .commit();
                    }
                }
                submitting.set(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioLinearLayoutGroup group, @IdRes int checkedId) {
        // Clears the account whenever the method changes, so an account typed for one method is
        // not sent with the other.
        withAccountEdit.setText("");
        switch (checkedId) {
            case R.id.ali_pay:
                rechType = 3201;
                withAccountLabel.setText(R.string.account_withdrawals_ali);
                withAccountEdit.setHint(R.string.account_withdrawals_ali_hint);
                break;
            case R.id.yh_pay:
                rechType = 3202;
                withAccountLabel.setText(R.string.account_withdrawals_yh);
                withAccountEdit.setHint(R.string.account_withdrawals_yh_hint);
                break;
        }
    }

    private boolean checkInput() {
        boolean flag = false;
        getString(R.string.input_error);
        String empty = getString(R.string.input_empty);
        if (TextUtils.isEmpty(payAmountEdit.getText())) {
            showToast(String.format(empty, getString(R.string.account_withdrawals_amount)));
        } else {
            Double inputPayAmount = Double.valueOf(payAmountEdit.getText().toString());
            // The amount must be positive, at least the service charge, and together with the
            // charge no more than the available balance. With 100 available and a charge of 2, an
            // amount of 98 passes, 99 fails because 101 is over 100, and 1 fails because it is
            // below 2.
            if (inputPayAmount <= 0 || inputPayAmount < withdrawInfo.getServiceCharge() || inputPayAmount + withdrawInfo.getServiceCharge() > withdrawInfo.getAvailAmount()) {
                showToast(getString(R.string.account_withdrawals_amount) + "必须小于等于可用余额且大于等于手续费");
            } else {
                // The account must not be blank once whitespace is removed; the message names the
                // label of the chosen method.
                if (TextUtils.isEmpty(withAccountEdit.getText().toString().replaceAll("\\s", ""))) {
                    showToast(String.format(empty, withAccountLabel.getText()));
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }
}
