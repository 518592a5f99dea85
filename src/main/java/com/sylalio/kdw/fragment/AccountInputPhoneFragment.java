/*
 * First step of login, registration or password reset. The user types a phone number, and the next
 * button is enabled only at 11 characters. A tap validates the number and asks the server whether
 * it is registered: a success response means not registered, and an error with code 020101 means
 * registered. That result, together with the isForget argument, picks the next fragment, either
 * the set-password step or the password-entry step, which the host activity swaps in. Any other
 * error, or an unregistered number in reset mode, shows a toast and stays on this screen.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.ForgetPasswordActivity;
import com.sylalio.kdw.activity.LoginOrRegisterActivity;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入手机号fragment
 */
public class AccountInputPhoneFragment extends BaseFragment {

    /**
     * Error code from the check-register API that onError treats as "this number already has an
     * account".
     */
    private static final String REGISTERED_CODE = "020101";
    private Button nextButton;
    private EditText phoneEdit;
    private TextView phoneHint;
    private TextView info1;
    private TextView info2;

    /**
     * True in password-reset mode; it defaults to false when there are no arguments or no such
     * key.
     */
    private boolean isForget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_input_phone, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isForget = bundle.getBoolean("isForget", false);
        } else {
            isForget = false;
        }
        phoneEdit = findView(R.id.et_phone_num);
        phoneHint = findView(R.id.tv_phone_num);
        nextButton = findView(R.id.btn_next);
        info1 = findView(R.id.tv_input_phone_info);
        info2 = findView(R.id.tv_input_phone_info2);
        // The formatted hint starts hidden and the button disabled until the text watcher sees
        // input.
        phoneHint.setVisibility(View.GONE);
        nextButton.setEnabled(false);

        // In reset mode both explanatory texts are hidden.
        if (isForget) {
            info1.setVisibility(View.GONE);
            info2.setVisibility(View.GONE);
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The hint shows for any non-empty input. The button is enabled only at exactly 11
                // characters, so 10 or 12 characters keep it disabled.
                if (charSequence.length() > 0) {
                    phoneHint.setVisibility(View.VISIBLE);
                } else {
                    phoneHint.setVisibility(View.GONE);
                }
                if (charSequence.length() == 11) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // On every change the hint repeats the input as reformatted by
                // CommonUtils.formatBankCard.
                phoneHint.setText(CommonUtils.formatBankCard(charSequence.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nextButton.setOnClickListener(this);
        showKeyboard(phoneEdit);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Taps that CommonUtils.isFastClick() reports as too quick are dropped, which
                // prevents duplicate check requests.
                if (!CommonUtils.isFastClick()) {
                    /** 表单验证 */
                    if (TextUtils.isEmpty(phoneEdit.getText())) {
                        showToast(getString(R.string.account_input_phone_empty));
                        return;
                    } else if (!CommonUtils.isValidPhone(phoneEdit.getText().toString())) {
                        showToast(getString(R.string.account_input_phone_error));
                        return;
                    }
                    checkPhoneRegistered();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测手机号是否已注册
     */
    private void checkPhoneRegistered() {
        // Records a Umeng analytics event for each check attempt, before the request is sent.
        MobclickAgent.onEvent(getContext(),"zcym_xyb");
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString());
        VolleyHelper.request(ApiConfig.ApiPath.checkRegister.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                //成功即手机号未注册
                if (isForget) {
                    //忘记密码时，手机号未注册则报错
                    showToast(getString(R.string.account_input_phone_no_exist));
                    dismissProgressDialog();
                } else {
                    gotoSetPassword();
                }
            }

            @Override
            public void onError(String code, String message) {
                // Only the two paths that stay on this screen dismiss the progress dialog here;
                // the navigation paths leave it open.
                if (REGISTERED_CODE.equals(code)) {
                    //已注册
                    if (isForget) {
                        gotoSetPassword();
                    } else {
                        gotoLogin();
                    }
                } else {
                    dismissProgressDialog();
                    showToast(message);
                }
            }
        }, this);
    }

    /**
     * The host activity is cast according to the mode. Reset mode needs a ForgetPasswordActivity
     * host and the other mode a LoginOrRegisterActivity host, or the cast throws
     * ClassCastException. Both paths pass phoneNum and isForget to AccountSetPasswordFragment.
     */
    private void gotoSetPassword() {
        AccountSetPasswordFragment fragment = new AccountSetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum", phoneEdit.getText().toString());
        // Reset mode uses switchFragment and the set-new-password title; registration uses
        // replaceFragment and the register title.
        if (isForget) {
            bundle.putBoolean("isForget", true);
            fragment.setArguments(bundle);
            ForgetPasswordActivity activity = (ForgetPasswordActivity) getActivity();
            activity.pushTitle(getString(R.string.forget_password_title_set_new));
            activity.switchFragment(AccountInputPhoneFragment.this, fragment, "AccountSetPasswordFragment");
        } else {
            bundle.putBoolean("isForget", false);
            fragment.setArguments(bundle);
            LoginOrRegisterActivity activity = (LoginOrRegisterActivity) getActivity();
            activity.pushTitle(getString(R.string.login_or_register_title_register));
            activity.replaceFragment(AccountInputPhoneFragment.this, fragment, "AccountSetPasswordFragment");
        }
    }

    /**
     * 输入密码
     */
    private void gotoLogin() {
        AccountInputPasswordFragment fragment = new AccountInputPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum", phoneEdit.getText().toString());
        fragment.setArguments(bundle);
        // This is reached only outside reset mode, so the host is the same LoginOrRegisterActivity
        // that registration uses; the password fragment reads phoneNum from these arguments.
        LoginOrRegisterActivity activity = (LoginOrRegisterActivity) getActivity();
        activity.pushTitle(getString(R.string.login_or_register_title_login));
        activity.replaceFragment(AccountInputPhoneFragment.this, fragment, "AccountInputPasswordFragment");
    }
}
