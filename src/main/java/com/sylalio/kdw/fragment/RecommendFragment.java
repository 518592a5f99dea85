/*
 * Shows the user's invite code, shares an invite link built from the logged-in user's mobile
 * number, and draws that link as a QR image. generateQrCode runs on a pool thread. It reuses an
 * image file named after the link's MD5 if one exists and otherwise creates it. It then posts
 * either the image or a failure toast back to the UI thread.
 */
package com.sylalio.kdw.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.util.ImageUtils;
import com.sylalio.kdw.util.QrCodeUtil;
import com.sylalio.kdw.util.ThreadPoolManager;

import java.io.File;

/**
 * 邀请好友
 */
public class RecommendFragment extends BaseFragment {

    private TextView codeView;
    private Button inviteButton;
    private ImageView qrView;

    private String inviteUrl;
    private String inviteCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        codeView = (TextView) findView(R.id.tv_invite_code);
        inviteButton = (Button) findView(R.id.btn_invite);
        qrView = (ImageView) findView(R.id.iv_code);

        // Falls back to "" when the argument is absent, so the label shows an empty code.
        inviteCode = getArguments().getString("inviteCode", "");
        codeView.setText(getString(R.string.invite_my_code, inviteCode));

        // The link depends on the user's mobile number, so each user gets a different QR file
        // name.
        inviteUrl = ("http://www.app.example/apiAccount/recommend?mobile="
                + ApplicationController.getLoginUser().getUserMoblie());
        inviteButton.setOnClickListener(this);

        // Called last because the background task reads qrView and inviteUrl, which must already
        // be set.
        generateQrCode();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_invite:
                // An analytics event is recorded before the share sheet opens.
                MobclickAgent.onEvent(getContext(), "tjhysd");
                CommonUtils.share("示例应用-指尖上的金融信贷商务社交平台",
                        "掘金信贷人脉圈", inviteUrl, getActivity());
                break;
        }
    }

    private void generateQrCode() {
        // Both outcome branches below dismiss this dialog on the UI thread.
        showProgressDialog();
        // Taken now: the task may run after the fragment has left its activity.
        final Activity activity = getActivity();
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean initializeSuccess = false;
                String picFolder = activity.getFilesDir() + "/QrCode";
                // The file name comes from the link's MD5, so the same link always maps to the
                // same cached image.
                final String picPath = activity.getFilesDir() + "/QrCode/"
                        + CommonUtils.md5Hex(inviteUrl) + ".jpg";
                // The QR image is sized to the view's measured width and height.
                ImageUtils.ImageSize size = ImageUtils.getViewSize(qrView);

                File file = new File(picFolder);
                if (!file.exists()) {
                    // Creates the folder if it is absent, so the QR image can be written inside
                    // it.
                    file.mkdir();
                }

                // An existing file counts as success, and no new image is generated.
                if (new File(picPath).exists()) {
                    initializeSuccess = true;
                } else {
                    // The logo bitmap and target path go to createQrCode, whose boolean result
                    // picks which UI branch runs.
                    Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.recommend);
                    initializeSuccess = QrCodeUtil.createQrCode(inviteUrl, size.width, size.height,
                            logoBitmap, picPath);
                }

                if (initializeSuccess) {
                    // View and dialog changes must run on the main thread, so both outcomes are
                    // posted back through the activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The image is decoded from the saved file, whether it was just made
                            // or already cached.
                            qrView.setImageBitmap(BitmapFactory.decodeFile(picPath));
                            dismissProgressDialog();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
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

    @Override
    public void onDestroy() {
        // 释放分享对话框的静态引用
        Config.dialog = null;
        super.onDestroy();
    }
}
