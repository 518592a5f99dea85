/*
 * Runs the last step of registering, or of resetting the password, for a phone number passed in
 * the arguments. onActivityCreated reads the arguments and wires the code button and the submit
 * button. The code button's countdown calls onPost, which asks the backend to send an SMS code of
 * the matching type. submit validates the form, builds the shared mobile, captcha and password
 * parameters, and hands them to register or resetPassword according to isForget. Each request
 * shows a progress dialog that both callbacks dismiss, and on success the code button is reset
 * before the screen closes.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.RegisterSuccessActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.bean.LoginUser;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.view.ClearEditText;
import com.sylalio.kdw.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码fragment：短信验证码 + 新密码。
 * Arguments "phoneNum" and "isForget". Registering (isForget false) logs the new user in like
 * AccountInputPasswordFragment and opens RegisterSuccessActivity; resetting (isForget true) sets
 * the new password and returns to the login screen.
 */
public class AccountSetPasswordFragment extends BaseFragment implements CountDownButton.OnPostListener {
    /**
     * Captcha types of sendCaptcha.
     */
    private static final String CAPTCHA_REGISTER = "1";
    /**
     * onPost sends this when isForget is true and CAPTCHA_REGISTER otherwise.
     */
    private static final String CAPTCHA_RESET = "2";

    private TextView phoneView;
    private EditText verifyCodeEdit;
    private CountDownButton getCodeButton;
    private ClearEditText passwordEdit;
    private ClearEditText passwordAgainEdit;
    private Button okButton;
    /**
     * Phone number from the arguments, defaulting to an empty string; it is shown on screen and
     * sent as mobile in every request of this screen.
     */
    private String phoneNum;
    /**
     * Decides the captcha type, the label of the OK button, and whether submit registers or
     * resets.
     */
    private boolean isForget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_set_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values have defaults, so a missing phoneNum gives "" and a missing isForget means
        // registering; the fragment still needs an arguments bundle.
        phoneNum = getArguments().getString("phoneNum", "");
        isForget = getArguments().getBoolean("isForget", false);
        phoneView = findView(R.id.tv_phone_num);
        verifyCodeEdit = findView(R.id.verify_code);
        getCodeButton = findView(R.id.btn_get_vify_code);
        passwordEdit = findView(R.id.et_new_password);
        passwordAgainEdit = findView(R.id.et_new_password2);
        okButton = findView(R.id.btn_ok);

        phoneView.setText(getString(R.string.set_password_phone, CommonUtils.maskPhone(phoneNum)));
        okButton.setText(getString(isForget ? R.string.set_password_reset : R.string.set_password_register));
        // The code button is not registered with onClick; it reports only through onPost, which is
        // why the switch has no case for it.
        getCodeButton.setOnPostListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                if (!CommonUtils.isFastClick()) {
                    submit();
                }
                break;
        }
    }

    /**
     * Called by the code button when its countdown starts.
     */
    @Override
    public void onPost(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("type", isForget ? CAPTCHA_RESET : CAPTCHA_REGISTER);
        VolleyHelper.request(ApiConfig.ApiPath.sendCaptcha.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                showToast(getString(R.string.set_password_captcha_sent));
            }

            @Override
            public void onError(String code, String message) {
                // A failed request frees the button for another try at once.
                getCodeButton.reset();
                showToast(message);
            }
        }, this);
    }

    /**
     * Checks run in order and stop at the first failure: empty code, empty password, password
     * format, then an exact match with the repeated password. Nothing is sent unless all of them
     * pass.
     */
    private void submit() {
        /** 表单验证 */
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
            showToast(getString(R.string.set_password_captcha_empty));
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.input_password_empty));
            return;
        } else if (!CommonUtils.isValidPassword(password)) {
            showToast(getString(R.string.change_password_input_new_password_format_error));
            return;
        } else if (!password.equals(passwordAgainEdit.getText().toString())) {
            showToast(getString(R.string.change_password_input_two_no_same));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("captcha", verifyCodeEdit.getText().toString());
        // The password is sent as the result of CommonUtils.encryptPassword rather than as typed.
        params.put("password", CommonUtils.encryptPassword(password));
        // The same three parameters serve both endpoints; only register adds deviceToken before
        // sending.
        if (isForget) {
            resetPassword(params);
        } else {
            register(params);
        }
    }

    private void register(Map<String, String> params) {
        // Like login, registering needs the push device token.
        if (TextUtils.isEmpty(ApplicationController.getCityName())) {
            //获取设备号失败
            showToast(getString(R.string.device_error));
            return;
        }
        params.put("deviceToken", ApplicationController.getCityName());
        showProgressDialog();
        VolleyHelper.request(ApiConfig.ApiPath.register.getUrl(), params, new VolleyHelper.ResponseCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser response) {
                // The new user is logged in: same session storage as after login.
                ApplicationController.getLoginUser().setOauthToken(response.getOauthToken());
                ApplicationController.getLoginUser().setRefreshToken(response.getRefreshToken());
                ApplicationController.getLoginUser().setUserMoblie(phoneNum);
                ApplicationController.getLoginUser().setRongyunToken(response.getRongyunToken());
                //保存 token
                PreferenceHelper.putString(getActivity(), "im_token", response.getRongyunToken());
                PreferenceHelper.putString(getActivity(), "oauth_token", response.getOauthToken());
                PreferenceHelper.putString(getActivity(), "user_phone", phoneNum);
                PreferenceHelper.putString(getActivity(), "refresh_token", response.getRefreshToken());

                // Stops the code countdown before the screen closes.
                getCodeButton.reset();
                dismissProgressDialog();
                showToast(getString(R.string.set_password_register_success));
                // connect() reads the IM token from the login user, so the setters above must run
                // before this call; with an empty token it does nothing.
                RongImManager.getInstance().connect();
                startActivity(newIntent(RegisterSuccessActivity.class));
                // RESULT_OK goes back to a caller that started this screen for a result, and
                // RegisterSuccessActivity is started before finish.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(String code, String message) {
                // On failure the form and the running countdown are left as they are, so the user
                // can submit again with the same code.
                dismissProgressDialog();
                showToast(message);
            }
        }, this);
    }

    /**
     * Sends the shared parameters to resetPassword; unlike register, it stores no tokens and does
     * not connect to IM.
     */
    private void resetPassword(Map<String, String> params) {
        showProgressDialog();
        VolleyHelper.request(ApiConfig.ApiPath.resetPassword.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean response) {
                getCodeButton.reset();
                dismissProgressDialog();
                showToast(getString(R.string.set_password_reset_success));
                // The forgotten-password screen was opened from the login screen, which shows
                // again when it closes.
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
