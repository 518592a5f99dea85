/*
 * Lets a signed-in user change their password. The three fields are checked in a fixed order, and
 * the first failing check shows a toast and stops. When every check passes, a progress dialog is
 * shown and the old and new passwords, each passed through CommonUtils.encryptPassword, are sent
 * with the stored OAuth token. The screen closes only on success.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangePassWordActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;

    private ClearEditText oldPasswordEdit;
    private ClearEditText newPasswordEdit;
    private ClearEditText confirmPasswordEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        adjustTitleMargin();
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        oldPasswordEdit = findView(R.id.et_old_password);
        newPasswordEdit = findView(R.id.et_new_password);
        confirmPasswordEdit = findView(R.id.et_new_password2);
        submitButton = findView(R.id.btn_submit);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleView.setText(getString(R.string.change_password_title));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_submit:
                submitPasswordChange();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Check order: old password not empty, new password not empty, new password accepted by
     * CommonUtils.isValidPassword, confirmation not empty, then new password equal to
     * confirmation. Example: if the old and confirmation fields are both blank, only the
     * old-password toast appears.
     */
    private void submitPasswordChange() {
        if (TextUtils.isEmpty(oldPasswordEdit.getText())) {
            showToast(getString(R.string.change_password_input_old_password));
            return;
        }
        if (TextUtils.isEmpty(newPasswordEdit.getText())) {
            showToast(getString(R.string.change_password_input_new_password));
            return;
        }
        String s = newPasswordEdit.getText().toString();
        // The format check runs before the confirmation is looked at. An invalid new password is
        // therefore reported even when the confirmation field is still empty.
        if (!CommonUtils.isValidPassword(s)) {
            showToast(getString(R.string.change_password_input_new_password_format_error));
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordEdit.getText())) {
            showToast(getString(R.string.change_password_input_new_password_2));
            return;
        }
        // The comparison is exact String.equals with no trimming, so "abc123" and "abc123 " count
        // as different.
        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showToast(getString(R.string.change_password_input_two_no_same));
        } else {
            // The dialog is shown before the request starts, and both callbacks dismiss it, so it
            // closes whether the call succeeds or fails.
            showProgressDialog();
            Map<String, String> paramsMap = new HashMap<String, String>();
            // Only the old and new passwords are sent. The confirmation is checked locally and
            // never goes to the server.
            paramsMap.put("oauthToken", ApplicationController.getInstance().getOauthToken());
            paramsMap.put("oldPassword", CommonUtils.encryptPassword(oldPasswordEdit.getText().toString()));
            paramsMap.put("newPassword", CommonUtils.encryptPassword(newPasswordEdit.getText().toString()));
            VolleyHelper.request(ApiConfig.ApiPath.changePassword.getUrl(), paramsMap,
                    new VolleyHelper.ResponseCallback<BaseBean>() {
                        @Override
                        public void onSuccess(BaseBean data) {
                            // On success a toast confirms the change and the activity finishes,
                            // returning to the previous screen.
                            showToast(getString(R.string.change_password_success));
                            dismissProgressDialog();
                            finish();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            // On error the server's message is shown and the screen stays open
                            // with its fields unchanged, so the user can correct them and submit
                            // again.
                            showToast(errorMessage);
                            dismissProgressDialog();
                        }
                    }, this);
        }
    }
}
