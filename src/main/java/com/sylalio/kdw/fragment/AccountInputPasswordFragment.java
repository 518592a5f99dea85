/*
 * Second step of login. It shows the masked phone number passed in the arguments, takes a password
 * and posts it in encrypted form, together with the phone number and a device value, to the login
 * API. On success the returned OAuth, refresh and IM tokens go into the in-memory login user and
 * into preferences; the host activity then finishes with RESULT_OK and the IM connection starts.
 * On error the server message is shown as a toast. A forgot-password link opens the reset screen
 * instead.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.ForgetPasswordActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.LoginUser;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入密码fragment
 */
public class AccountInputPasswordFragment extends BaseFragment {

    private TextView forgetPasswordView;
    private ClearEditText passwordEdit;
    private Button okButton;
    private TextView phoneView;
    private String phoneNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_input_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        forgetPasswordView = findView(R.id.tv_forget_password);
        passwordEdit = findView(R.id.et_password);
        okButton = findView(R.id.btn_ok);
        phoneView = findView(R.id.tv_phone_num);
        // Arguments must be set, because getArguments() is used without a null check. A missing
        // phone number becomes an empty string and leaves the phone text as the layout has it.
        phoneNum = getArguments().getString("phoneNum", "");
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneView.setText(CommonUtils.maskPhone(phoneNum));
        }
        forgetPasswordView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        showKeyboard(passwordEdit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click, before the switch, including the forgot-password
        // link.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_ok:
                submit();
                break;
            case R.id.tv_forget_password:
                //忘记密码
                startActivity(newIntent(ForgetPasswordActivity.class));
                // The typed password is cleared once the reset screen is launched, so the field is
                // empty on return.
                passwordEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void submit() {
        /** 表单验证 */
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            showToast(getString(R.string.input_password_empty));
            return;
        }

        // The value from ApplicationController.getCityName() is sent as deviceToken below. When it
        // is empty, no request is made and the device error message is shown instead.
        if (TextUtils.isEmpty(ApplicationController.getCityName())) {
            //获取设备号失败
            showToast(getString(R.string.device_error));
            return;
        }

        // The progress dialog is shown only after both checks pass; it is dismissed in both
        // onSuccess and onError.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        // Only the output of CommonUtils.encryptPassword is put in the request, not the raw text.
        params.put("password", CommonUtils.encryptPassword(passwordEdit.getText().toString()));
        params.put("deviceToken", ApplicationController.getCityName());
        VolleyHelper.request(ApiConfig.ApiPath.login.getUrl(), params, new VolleyHelper.ResponseCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser response) {
                ApplicationController.getLoginUser().setOauthToken(response.getOauthToken());
                ApplicationController.getLoginUser().setRefreshToken(response.getRefreshToken());
                ApplicationController.getLoginUser().setUserMoblie(phoneNum);
                ApplicationController.getLoginUser().setRongyunToken(response.getRongyunToken());
                //保存 token
                PreferenceHelper.putString(getActivity(), "im_token", response.getRongyunToken());
                PreferenceHelper.putString(getActivity(), "oauth_token", response.getOauthToken());
                PreferenceHelper.putString(getActivity(), "user_phone", phoneNum);
                PreferenceHelper.putString(getActivity(), "refresh_token", response.getRefreshToken());


                dismissProgressDialog();
                showToast(getString(R.string.input_password_login_success));
                // RESULT_OK is set before finish() so the activity that started login receives it.
                // The IM connection starts only after the IM token is stored both in memory and in
                // preferences.
                getActivity().setResult(Activity.RESULT_OK);
                RongImManager.getInstance().connect();
                getActivity().finish();
            }

            @Override
            public void onError(String code, String message) {
                // On failure the screen stays open so the user can retry, and the server message
                // is shown as is.
                dismissProgressDialog();
                showToast(message);
            }
        }, this);
    }


}
