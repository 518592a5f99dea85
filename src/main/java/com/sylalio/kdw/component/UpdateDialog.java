package com.sylalio.kdw.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BaseActivity;

/**
 * 版本更新提示：显示新版本号和更新内容，确认或取消后关闭。
 * Started by MainActivity with the extras "version" and "updateInfo"; the answer goes to the
 * callback set with setListener just before the start. Back counts as cancel.
 */
public class UpdateDialog extends BaseActivity {
    private static UpdateCallback listener;

    public static void setListener(UpdateCallback callback) {
        listener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        setFinishOnTouchOutside(false);

        TextView versionView = findView(R.id.version);
        TextView infoView = findView(R.id.content);
        String version = getIntent().getStringExtra("version");
        String updateInfo = getIntent().getStringExtra("updateInfo");
        versionView.setText(getString(R.string.update_dialog_version, TextUtils.isEmpty(version) ? "" : version));
        infoView.setText(TextUtils.isEmpty(updateInfo) ? getString(R.string.update_dialog_no_info) : updateInfo);

        findView(R.id.btn_ok).setOnClickListener(this);
        findView(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                answer(true);
                break;
            case R.id.btn_cancel:
                answer(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    /**
     * The callback is used once and dropped, so it does not keep the caller alive.
     */
    private void answer(boolean confirm) {
        UpdateCallback callback = listener;
        listener = null;
        finish();
        if (callback != null) {
            if (confirm) {
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        }
    }

    public interface UpdateCallback {
        void onConfirm();

        void onCancel();
    }
}
