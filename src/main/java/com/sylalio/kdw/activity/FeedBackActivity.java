/*
 * Collects feedback text and optional contact details and posts them with the login token. A text
 * watcher keeps the submit button disabled while the content is blank and strips whitespace-only
 * input back to empty. submitFeedback checks again before sending, collapses whitespace in the
 * content, and closes the screen once the server accepts. Analytics events mark opening the screen
 * and each submission attempt.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.ApiConfig;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backView;
    private Button submitButton;
    private ClearEditText contentEdit;
    private ClearEditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        adjustTitleMargin();
        titleView = (TextView) findView(R.id.title);
        backView = (ImageView) findView(R.id.back);
        submitButton = (Button) findView(R.id.btn_ok);
        contentEdit = (ClearEditText) findView(R.id.et_content);
        contactEdit = (ClearEditText) findView(R.id.et_contact_way);

        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setText(getString(R.string.feed_back_title));
        // Starts disabled because the content field starts empty; the watcher enables it.
        submitButton.setEnabled(false);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank means nothing is left after removing every whitespace character, e.g. "
                // \n" is blank while " a" is not.
                if (TextUtils.isEmpty(s.toString().replaceAll("\\s+", ""))) {
                    // Input made only of whitespace, such as "   ", is reset to "". That setText
                    // fires this watcher again with an empty string, which does not match the
                    // pattern, so the reset stops after one round.
                    if (s.toString().matches("^\\s+[\\w\\W]*")) {
                        contentEdit.setText(s.toString().replaceAll("^\\s+", ""));
                    }
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        MobclickAgent.onEvent(this, "wytc_07");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_ok:
                submitFeedback();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void submitFeedback() {
        // Second check for the same blank test, showing an error toast instead of sending.
        if (TextUtils.isEmpty(contentEdit.getText().toString().replaceAll("\\s+", ""))) {
            showToast(getString(R.string.feed_back_submit_context_error));
        } else {
            MobclickAgent.onEvent(this, "wytc_07_01");
            showProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauthToken", ApplicationController.getLoginUser().getOauthToken());
            // Each run of whitespace becomes one space, e.g. "good\n\n  app" is sent as "good
            // app"; the contact field is sent as typed.
            params.put("content", contentEdit.getText().toString().replaceAll("\\s+", " "));
            params.put("contact", contactEdit.getText().toString());

            VolleyHelper.request(ApiConfig.ApiPath.submitFeedback.getUrl(), params, new VolleyHelper.ResponseCallback<BaseBean>() {
                @Override
                public void onSuccess(BaseBean bean) {
                    dismissProgressDialog();
                    // Both fields are emptied before the screen closes.
                    contentEdit.setText("");
                    contactEdit.setText("");
                    showToast(getString(R.string.feed_back_submit_success));
                    finish();
                }

                @Override
                public void onError(String code, String msg) {
                    // On error the fields keep their text so the user can submit again.
                    showToast(msg);
                    dismissProgressDialog();
                }
            }, this);
        }
    }
}
