/*
 * Shows a QR code for a fixed link, generating its image once on a worker thread and caching it as
 * a file under the app's files directory. The file is named from the MD5 of the link, so later
 * visits find it and skip generation. The image view and progress dialog are only touched back on
 * the UI thread, via runOnUiThread.
 */
package com.sylalio.kdw.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.ImageUtils;
import com.sylalio.kdw.util.QrCodeUtil;
import com.sylalio.kdw.util.ThreadPoolManager;

import java.io.File;

public class OfficialWxActivity extends BaseActivity {
    private TextView titleView;

    private ImageView backButton;

    private ImageView qrImageView;

    /**
     * 页面创建
     *
     * @param savedInstanceState 参数数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_official_wx);

        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        qrImageView = findView(R.id.iv_code);

        titleView.setText(getString(R.string.wx_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        loadQrCode();
    }

    private void loadQrCode() {
        showProgressDialog();

        // File checks and encoding run through ThreadPoolManager instead of on the UI thread. The
        // progress dialog shown above is dismissed on both the success path and the failure path.
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final String qrDirPath = getFilesDir() + "/QrCode";
                final String qrFilePath = getFilesDir() + "/QrCode/" + CommonUtils.md5Hex("http://weixin.qq.com/q/ExampleOfficialAccount") + ".jpg";

                // The QR bitmap is sized to the image view's dimensions as ImageUtils reports
                // them.
                ImageUtils.ImageSize viewSize = ImageUtils.getViewSize(qrImageView);

                File dir = new File(qrDirPath);
                // mkdir creates just the QrCode folder, because getFilesDir already exists as its
                // parent.
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File file = new File(qrFilePath);
                boolean success = file.exists();

                // An existing file counts as success without regeneration. Otherwise createQrCode
                // builds the code at the view's size, with the recommend drawable passed as a
                // bitmap, writes it to qrFilePath and returns whether that worked.
                if (!success) {
                    success = QrCodeUtil.createQrCode("http://weixin.qq.com/q/ExampleOfficialAccount", viewSize.width, viewSize.height, BitmapFactory.decodeResource(getResources(), R.drawable.recommend), qrFilePath);
                }

                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
                            dismissProgressDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("二维码初始化失败");
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * 按钮点击
     *
     * @param v 点击按钮
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
